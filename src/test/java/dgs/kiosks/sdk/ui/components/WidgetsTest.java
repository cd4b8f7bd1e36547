package dgs.kiosks.sdk.ui.components;

import dgs.kiosks.sdk.paystation.basis.ServicePage;
import dgs.kiosks.sdk.ui.components.lang.Language;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class WidgetsTest {

    static class Page extends ServicePage {
    }

    private static Font paintedFont(Label label) {
        Graphics2D g = new BufferedImage(200, 50, BufferedImage.TYPE_INT_RGB).createGraphics();
        label.paintComponent(g);
        return g.getFont();
    }

    @Test
    void labelTypesPickTheirFonts() {
        Label label = new Label("Amount");
        assertEquals(Font.PLAIN, paintedFont(label).getStyle());
        label.setLabelType(LabelType.KEY);
        assertTrue(paintedFont(label).isItalic());
        label.setLabelType(LabelType.VALUE);
        assertTrue(paintedFont(label).isBold());
        label.setLabelType(LabelType.TITLE);
        assertEquals(16 * 1.6f, paintedFont(label).getSize2D(), 0.01);
    }

    @Test
    void wordBreakWithAutoHeightGrowsTheLabel() {
        Label label = new Label("one two three four five six seven eight nine ten");
        label.setBounds(0, 0, 80, 10);
        int oneLine = label.getHeight();
        label.setWordBreak(true);
        label.setAutoHeight(true);
        assertTrue(label.getHeight() > 3 * Math.max(oneLine, 15), "height " + label.getHeight());
    }

    @Test
    void labelTextIsTranslatedWhenAFileIsLoaded(@TempDir File dir) throws Exception {
        Label label = new Label("Back");
        assertFalse(Language.isLanguageSupported());
        assertEquals("Back", Language.get(label));
        File file = new File(dir, "language.lang");
        Files.writeString(file.toPath(), "Back=Zpět\nService menu=Servisní menu\n");
        Language.load(file);
        try {
            assertEquals("Zpět", Language.get(label));
            assertEquals("Close", Language.get(new Label("Close")));
        } finally {
            Language.load(new File(dir, "missing.lang"));
        }
        assertFalse(Language.isLanguageSupported());
    }

    @Test
    void hiddenFieldFiresOnTheThirdPressWithinTwoSeconds() throws Exception {
        HiddenField field = new HiddenField();
        AtomicInteger fired = new AtomicInteger();
        field.addActionListener(e -> fired.incrementAndGet());
        Runnable press = () -> field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1));
        press.run();
        press.run();
        assertEquals(0, fired.get());
        press.run();
        assertEquals(1, fired.get());
        field.firstClick -= 2001;
        press.run();
        press.run();
        assertEquals(1, fired.get());
    }

    @Test
    void passwordEditShowsAsterisksAndReportsThem() {
        Page page = new Page();
        PasswordEdit edit = new PasswordEdit();
        page.add(edit);
        edit.setBounds(20, 30, 100, 20);
        edit.setText("secret");
        assertEquals("******", edit.getDisplayableText());
        assertEquals("***", edit.getSnapshot().getValue());
        assertEquals(20, edit.getSnapshot().getX());
    }
}
