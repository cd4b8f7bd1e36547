/*
 * Unit tests of Label, HiddenField, PasswordEdit and Language, run without starting the program.
 * They cover fonts per label type, word-break auto height and how it holds across paints,
 * right-aligned ellipsis text, label click actions, translation loaded from a file, the hidden
 * field firing on three quick presses, masked password text, and positions reported relative to
 * the page. Painting goes into off-screen BufferedImages, so no window is needed.
 */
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
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import javax.swing.JPanel;

import static org.junit.jupiter.api.Assertions.*;

class WidgetsTest {

    static class Page extends ServicePage {
    }

    /**
     * Returns the font left on the graphics after painting, which is the font paintComponent
     * chose.
     */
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
        // The title font is 1.6 times the base 16, so 25.6.
        assertEquals(16 * 1.6f, paintedFont(label).getSize2D(), 0.01);
    }

    @Test
    void wordBreakWithAutoHeightGrowsTheLabel() {
        Label label = new Label("one two three four five six seven eight nine ten");
        label.setBounds(0, 0, 80, 10);
        int oneLine = label.getHeight();
        label.setWordBreak(true);
        label.setAutoHeight(true);
        // The label starts 10 high, so it must grow past 3 × max(10, 15) = 45, which is more than
        // three lines of 15 px.
        assertTrue(label.getHeight() > 3 * Math.max(oneLine, 15), "height " + label.getHeight());
    }

    @Test
    void paintedAutoHeightLabelKeepsTheHeightItAsks() {
        Label label = new Label("one two three four five six seven eight nine ten");
        label.setBounds(0, 0, 80, 10);
        label.setWordBreak(true);
        label.setAutoHeight(true);
        int fitted = label.getHeight();
        // The first paint changes the height once; a second paint leaves it as it is, and it ends
        // taller than the height fitted before painting.
        paintedFont(label);
        int painted = label.getHeight();
        paintedFont(label);
        assertEquals(painted, label.getHeight());
        assertTrue(painted > fitted, painted + " vs " + fitted);
    }

    @Test
    void autoHeightTitleLabelIsMeasuredInItsTitleFont() {
        Label normal = new Label("one two three four five six");
        Label title = new Label("one two three four five six");
        title.setLabelType(LabelType.TITLE);
        for (Label label : List.of(normal, title)) {
            label.setWordBreak(true);
            label.setAutoHeight(true);
            // Painting before setBounds makes auto height measure with the font the label actually
            // paints in.
            paintedFont(label);
            label.setBounds(0, 0, 80, 10);
        }
        assertTrue(title.getHeight() > 1.4 * normal.getHeight(), title.getHeight() + " vs " + normal.getHeight());
    }

    @Test
    void singleLineEllipsisLabelIsAlignedRight() {
        Label label = new Label("Pay");
        label.setSingleLineEllipsis(true);
        label.setHorizontalAlignment(Label.RIGHT);
        label.setSize(200, 30);
        BufferedImage image = new BufferedImage(200, 30, BufferedImage.TYPE_INT_ARGB);
        label.paintComponent(image.createGraphics());
        int[] painted = new int[2];
        // The inner area is split at x = 100. A transparent ARGB pixel is 0, so any non-zero pixel
        // is ink, and all of it must be in the right half.
        for (int x = 2; x < 198; x++)
            for (int y = 2; y < 28; y++)
                if (image.getRGB(x, y) != 0) painted[x / 100]++;
        assertEquals(0, painted[0]);
        assertTrue(painted[1] > 0);
    }

    @Test
    void clickedLabelFiresItsAction() {
        Label label = new Label("Pay");
        AtomicInteger fired = new AtomicInteger();
        label.addActionListener(e -> fired.incrementAndGet());
        // A single left-button MOUSE_CLICKED at (5, 5) fires the listener exactly once.
        label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        assertEquals(1, fired.get());
    }

    @Test
    void labelTextIsTranslatedWhenAFileIsLoaded(@TempDir File dir) throws Exception {
        Label label = new Label("Back");
        assertFalse(Language.isLanguageSupported());
        // With no language file loaded, the label's own text comes back.
        assertEquals("Back", Language.get(label));
        File file = new File(dir, "language.lang");
        Files.writeString(file.toPath(), "Back=Zpět\nService menu=Servisní menu\n");
        // The file holds key=value lines. Texts with no key, such as "Close", fall back to
        // themselves.
        Language.load(file);
        try {
            assertEquals("Zpět", Language.get(label));
            assertEquals("Close", Language.get(new Label("Close")));
        } finally {
            // Loading a file that does not exist turns translation off again, as the last assert
            // shows, so other tests see untranslated text.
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
        // Moving firstClick 2001 ms back puts the earlier presses outside the two-second window,
        // so two more presses fire nothing.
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
        // The display shows one asterisk per character, but the snapshot value for this six-letter
        // text is "***".
        assertEquals("******", edit.getDisplayableText());
        assertEquals("***", edit.getSnapshot().getValue());
        // The snapshot reports the x of the edit's bounds on the page.
        assertEquals(20, edit.getSnapshot().getX());
    }

    @Test
    void labelAndPasswordEditInANestedPanelReportPagePositions() {
        Page page = new Page();
        JPanel panel = new JPanel(null);
        page.add(panel);
        panel.setBounds(10, 40, 300, 200);
        Label label = new Label("Name");
        PasswordEdit edit = new PasswordEdit();
        panel.add(label);
        panel.add(edit);
        label.setBounds(5, 6, 100, 20);
        edit.setBounds(7, 30, 100, 20);
        // The panel offset (10, 40) is added: 5 + 10 = 15, 6 + 40 = 46, 7 + 10 = 17 and 30 + 40 =
        // 70.
        assertEquals(List.of(15, 46, 17, 70), List.of(label.getSnapshot().getX(), label.getSnapshot().getY(),
                edit.getSnapshot().getX(), edit.getSnapshot().getY()));
    }
}
