/*
 * An Edit that displays one asterisk per entered character and reports a fixed "***" in its test
 * snapshot instead of the text.
 */
package dgs.kiosks.sdk.ui.components;

import dgs.kiosks.sdk.ui.testable.PageElementSnapshot;

import java.awt.Container;
import java.util.Arrays;
import java.util.UUID;

/**
 * Edit-looking: displays asterisk instead of character
 *
 */
public class PasswordEdit extends Edit {

    String displayText = "";

    @Override
    protected String getDisplayableText() {
        if (text == null) {
            return "";
        }

        // The mask is rebuilt only when its length differs; for example, 5 characters give *****,
        // and same-length edits reuse the cached mask.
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
        // Walks up the ancestors to the first RaspuiPage, or returns null when there is none.
        for(c = getParent(); c != null && !(c instanceof RaspuiPage); c = c.getParent());
        return (RaspuiPage) c;
    }

    String guid = UUID.randomUUID().toString();

    @Override
    public PageElementSnapshot getSnapshot() {
        return PageElementSnapshot.of(this, getParentPage(), guid, "***");
    }
}
