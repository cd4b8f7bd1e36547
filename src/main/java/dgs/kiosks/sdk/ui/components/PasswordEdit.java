package dgs.kiosks.sdk.ui.components;

import dgs.kiosks.sdk.ui.testable.PageElementSnapshot;

import java.awt.Container;
import java.awt.Point;
import java.util.Arrays;
import java.util.UUID;

import javax.swing.SwingUtilities;

/**
 * Edit-looking: displays asterisk instead of character
 *
 */
public class PasswordEdit extends Edit {

    /**
     * Cached mask, rebuilt only when the text length changes.
     */
    String displayText = "";

    @Override
    protected String getDisplayableText() {
        // Null text shows as an empty field.
        if (text == null) {
            return "";
        }

        // The mask depends only on length, e.g. "abc" gives "***". Equal-length text can reuse the
        // cache.
        if (displayText.length() != text.length()) {
            char [] cc = new char[text.length()];
            Arrays.fill(cc, '*');
            displayText = new String(cc);
        }

        return displayText;
    }

    @Override
    RaspuiPage getParentPage() {
        Container c;
        for(c = getParent(); c != null && !(c instanceof RaspuiPage); c = c.getParent());
        return (RaspuiPage) c;
    }

    String guid = UUID.randomUUID().toString();

    @Override
    public PageElementSnapshot getSnapshot() {
        PageElementSnapshot es = new PageElementSnapshot();
        java.awt.Point p = new Point();
        p.setLocation(this.getLocation());
        p = SwingUtilities.convertPoint(getParent(), p, getParentPage());

        es.setX(p.x);
        es.setY(p.y);
        es.setWidth(getWidth());
        es.setHeight(getHeight());
        es.setGuid(guid);

        String name = getName();

        if (name == null) {
            name = getClass().getSimpleName();
        }
        es.setName(name);
        // A fixed value, so the snapshot never reveals the password or its length.
        es.setValue("***");

        return es;
    }
}
