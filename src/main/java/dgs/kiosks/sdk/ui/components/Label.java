/*
 * A text label that paints plain, italic, bold or enlarged text, optionally translated, wrapped at
 * word boundaries or limited to one line. paintComponent derives the style font lazily and caches
 * it in effectiveFont until the font or label type changes. setBounds reuses that cached font to
 * measure wrapped text, so with wordBreak and autoHeight the height follows the text at the
 * current width. useInRuntime applies the theme font and colours, drops the dashed design-time
 * frame and subscribes a parent that is an ActionListener. Mouse presses, releases and clicks are
 * forwarded to the parent, and a click also fires the label's own action.
 */
package dgs.kiosks.sdk.ui.components;

import dgs.kiosks.sdk.ui.components.lang.Language;
import dgs.kiosks.sdk.ui.testable.IRaspuiTestable;
import dgs.kiosks.sdk.ui.testable.PageElementSnapshot;

import eu.prideno.common.logging.Log;

import java.awt.AWTEventMulticaster;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.text.AttributedString;
import java.text.BreakIterator;
import java.util.UUID;

public class Label extends RaspuiBaseTextComponent implements IRaspuiDesigntimeComponent, ITranslatable, IRaspuiTestable {
    /**
     * Shared by every label as the starting font until a theme font replaces it in useInRuntime.
     */
    static private Font defaultDesigntimeFont = new Font(Font.DIALOG, Font.PLAIN, 16);

    /**
     * Doubled once in useInRuntime when ComponentHelper reports a half-size design-time layout.
     */
    private int margin = 10;
    private String text;
    private ActionListener actionListener;
    private String actionCommand = null;
    private int themeColorAspect = 0;
    private int themeFontAspect = 0;
    private boolean translate = true;
    private boolean wordBreak = false;
    private boolean autoHeight = false;
    private LabelType labelType = LabelType.NORMAL;
    /**
     * Null means the next paint must derive the style font again; setFont, setLabelType and the
     * runtime switch all clear it.
     */
    private Font effectiveFont = null;
    private boolean singleLineEllipsis;

    public LabelType getLabelType() {
        return labelType;
    }

    public void setLabelType(LabelType labelType) {
        this.labelType = labelType;
        effectiveFont = null;
    }

    public boolean isWordBreak() {
        return wordBreak;
    }

    public void setWordBreak(boolean wordBreak) {
        this.wordBreak = wordBreak;
        // Re-applying the current bounds lets the setBounds override recompute the height for the
        // new wrapping mode.
        if (autoHeight) {
            setBounds(getX(), getY(), getWidth(), getHeight());
        }
        repaint();
    }

    public boolean isAutoHeight() {
        return autoHeight;
    }

    public void setAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
        // Turning autoHeight on re-applies the bounds at once, so the height snaps to the wrapped
        // text without waiting for a paint.
        if (autoHeight) {
            setBounds(getX(), getY(), getWidth(), getHeight());
        }
        repaint();
    }

    public void setSingleLineEllipsis(boolean singleLineEllipsis) {
        this.singleLineEllipsis = singleLineEllipsis;
        repaint();
    }

    public boolean isSingleLineEllipsis() {
        return singleLineEllipsis;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        effectiveFont = null;
    }

    public Label() {
        setFont(defaultDesigntimeFont);
        setForeground(Color.black);
        // setSize goes through the setBounds override, which turns the still-null text into an
        // empty string; autoHeight is false here, so the 30 px height is kept.
        setSize(120, 30);
        // Every label forwards its mouse events to its parent from construction on, and a click
        // fires its action.
        addClickPassListener();
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (actionListener != null) {
                    // A press, release or click also reaches the parent through the pass-through
                    // listener added just above.
                    actionListener.actionPerformed(new ActionEvent(Label.this, ActionEvent.ACTION_PERFORMED, actionCommand));
                }
            }
        });
    }

    public Label(String text) {
        this();
        this.text = text;
    }

    public Label(String text, boolean translate) {
        this();
        // With translate false, textToDisplay returns the raw text even when a language is
        // supported.
        this.translate = translate;
        this.text = text;
    }

    public int getThemeFontAspect() {
        return themeFontAspect;
    }

    /**
     * @param themeFontAspect A key representing different areas for usage
     */
    public void setThemeFontAspect(int themeFontAspect) {
        this.themeFontAspect = themeFontAspect;
        repaint();
    }

    public int getThemeColorAspect() {
        return themeColorAspect;
    }

    /**
     * @param themeColorAspect A key representing different areas for usage
     */
    public void setThemeColorAspect(int themeColorAspect) {
        this.themeColorAspect = themeColorAspect;
        repaint();
    }

    public String getActionCommand() {
        return actionCommand;
    }

    public void setActionCommand(String actionCommand) {
        this.actionCommand = actionCommand;
    }

    public void addActionListener(ActionListener l) {
        if (l == null) {
            return;
        }
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    public void removeActionListener(ActionListener l) {
        if (l == null) {
            return;
        }
        actionListener = AWTEventMulticaster.remove(actionListener, l);
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
        // Only a repaint follows, so an autoHeight label picks up its new height in paintComponent
        // rather than through setBounds.
        repaint();
    }

    public boolean isTranslate() {
        return translate;
    }

    public void setTranslate(boolean translate) {
        this.translate = translate;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // A null text is turned into an empty string here and in setBounds, so the raw field reads
        // as empty rather than null from then on.
        if (text == null) {
            text = "";
        }

        //By default label is opaque=false

        if (effectiveFont == null) {
            Font baseFont = getFont();
            // Example: a 16 pt base font becomes 16 pt italic for KEY, 16 pt bold for VALUE and
            // 25.6 pt plain for TITLE (16 × 1.6); any unlisted type keeps the base font.
            switch (labelType) {
                case NORMAL:
                    effectiveFont = baseFont.deriveFont(Font.PLAIN, baseFont.getSize2D());
                    break;
                case KEY:
                    effectiveFont = baseFont.deriveFont(Font.ITALIC, baseFont.getSize2D());
                    break;
                case VALUE:
                    effectiveFont = baseFont.deriveFont(Font.BOLD, baseFont.getSize2D());
                    break;
                case TITLE:
                    effectiveFont = baseFont.deriveFont(Font.PLAIN, baseFont.getSize2D() * 1.6f);
                    break;
                default:
                    effectiveFont = baseFont;
                    break;
            }
        }

        final String txtToDisplay = textToDisplay();

        //setup graphics features:
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0,0,getWidth(), getHeight());
        }

        if (txtToDisplay != null && txtToDisplay.length()>0) {
            g.setColor(getForeground());
            g.setFont(effectiveFont);
            FontMetrics fm = g.getFontMetrics();

            int dx = 0;
            int dy = 0;

            FontRenderContext frc = g2d.getFontRenderContext();

            // The offset uses the text width capped at the label width. With width 200 and text
            // 120 wide, centring gives 40, and a string wider than the label starts at 0. The
            // baseline sits one ascent below the top, and LEFT and other alignments keep 0.
            if (singleLineEllipsis) {
                int cdx = 0;
                switch (getHorizontalAlignment()) {
                    case CENTER:
                        cdx = (int) ((getWidth() - Math.min(getWidth(), fm.stringWidth(txtToDisplay)))/2.0);
                        break;
                    case RIGHT:
                        cdx = getWidth() - Math.min(getWidth(), fm.stringWidth(txtToDisplay));
                        break;
                }
                TextDraw.drawLimitedString(g, cdx, fm.getAscent(), getWidth(), txtToDisplay);
            }
            else {
                AttributedString as = new AttributedString(txtToDisplay);
                as.addAttribute(TextAttribute.FONT, effectiveFont);
                BreakIterator wordInstance = BreakIterator.getWordInstance();
                LineBreakMeasurer lbm = new LineBreakMeasurer(as.getIterator(), wordInstance, frc);

                // dx is 0 throughout, so wrapping uses the full width; without wordBreak the width
                // is Float.MAX_VALUE and lines are not wrapped by width.
                float wrappingWidth = wordBreak?getSize().width-dx:Float.MAX_VALUE;

                // With wordBreak and autoHeight the text starts at the top because the height is
                // made to fit. Otherwise a measuring pass sums the line heights and centres the
                // block. Height 30 and two 19 px lines give (30 - 38) / 2 = -4, so a block taller
                // than the label starts above its top.
                if (wordBreak && autoHeight) {
                    dy = 0;
                }
                else {
                    while (lbm.getPosition() < txtToDisplay.length()) {
                        TextLayout layout = lbm.nextLayout(wrappingWidth);
                        dy += layout.getAscent() + layout.getDescent() + layout.getLeading();
                    }

                    dy = (getHeight() - (dy)) / 2;
                }

                // Rewinding lets the drawing pass produce the same line breaks as the measuring
                // pass.
                lbm.setPosition(0);
                while (lbm.getPosition() < txtToDisplay.length()) {
                    TextLayout layout = lbm.nextLayout(wrappingWidth);
                    // dy moves to each line's baseline before drawing and past its descent and
                    // leading afterwards, so lines stack without overlap.
                    dy += layout.getAscent();

                    int cdx = dx;
                    switch (getHorizontalAlignment()) {
                        case CENTER:
                            // Centring uses the visual bounds of the laid-out line rather than its
                            // advance.
                            cdx = (int) ((getWidth() - (int)layout.getBounds().getWidth())/2.0);
                            break;
                        case RIGHT:
                            cdx = getWidth() - dx - (int) layout.getBounds().getWidth();
                            break;
                    }
                    layout.draw(g2d, cdx, dy);
                    dy += layout.getDescent() + layout.getLeading();
                }

                // Only resize when the height differs from the drawn height plus 24. This keeps a
                // fitting label from resizing on every paint; the height is set past the override
                // of setBounds, which would replace it with the bare text height.
                if (wordBreak && autoHeight && getHeight() != (dy+24)) {
                    super.setBounds(getX(), getY(), getWidth(), dy + 24);
                }
            }

        }

        // The dashed design-time frame is drawn with whatever colour the graphics holds, which is
        // the foreground once text has been drawn.
        if (!runtimeUse) {
            float [] dash = {5f, 5f};

            g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1, dash, 0));
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
    }

    /**
     * Get text that shall be displayed
     * @return the translated text, or the raw text if not translated
     */
    private String textToDisplay() {
        String txtToDisplay = text;
        // Language.get may return something other than the raw text, so callers still check the
        // result for null and emptiness.
        if (translate && Language.isLanguageSupported()) {
            txtToDisplay = Language.get(this);
        }
        return txtToDisplay;
    }

    /**
     * A 1×1 off-screen image supplies a Graphics2D for measuring in setBounds even before the
     * label is displayable; all labels share it.
     */
    final static BufferedImage dummyCanvas = new BufferedImage(1,1,BufferedImage.TYPE_3BYTE_BGR);
    final static Graphics2D dummyGraphics = dummyCanvas.createGraphics();

    @Override
    public void setBounds(int x, int y, int width, int height) {
        if (text == null) {
            text = "";
        }

        final String txtToDisplay = textToDisplay();

        // With wordBreak and autoHeight the requested height is replaced by the wrapped text's
        // height at the new width. For example, two lines of 19 px give 38. The text is measured
        // in the font it was last painted with (e.g. the larger TITLE font), else in the base font.
        if (wordBreak && autoHeight && txtToDisplay != null && txtToDisplay.length()>0) {
            Font font = effectiveFont != null ? effectiveFont : getFont();
            dummyGraphics.setFont(font);
            FontMetrics fm = dummyGraphics.getFontMetrics();

            int dx = 0;
            int dy = 0;

            FontRenderContext frc = dummyGraphics.getFontRenderContext();

            AttributedString as = new AttributedString(txtToDisplay);
            as.addAttribute(TextAttribute.FONT, font);
            BreakIterator wordInstance = BreakIterator.getWordInstance();
            LineBreakMeasurer lbm = new LineBreakMeasurer(as.getIterator(), wordInstance, frc);

            float wrappingWidth = wordBreak?width-dx:Float.MAX_VALUE;

            while (lbm.getPosition() < txtToDisplay.length()) {
                TextLayout layout = lbm.nextLayout(wrappingWidth);
                dy += layout.getAscent() + layout.getDescent() + layout.getLeading();
            }

            if (height != dy) {
                height = dy;
            }
        }

        // Without wordBreak, autoHeight or any text to display, the requested bounds pass through
        // unchanged.
        super.setBounds(x, y, width, height);
    }

    /**
     * Whether the theme's color is applied to the foreground
     */
    boolean themeColors = true;

    public boolean isThemeColors() {
        return themeColors;
    }

    public void setThemeColors(boolean themeColors) {
        this.themeColors = themeColors;
    }

    boolean runtimeUse = false;
    public void useInRuntime() {
        // The theme is applied before the runtime checks, so it is re-applied on every call, even
        // under a TouchScreen that is still at design time.
        attachTheme();

        TouchScreen touchScreen = TouchScreen.find(this);
        if (touchScreen != null) {
            if (!touchScreen.isRuntimeUse()) {
                return;
            }
        }

        if (runtimeUse) {
            return;
        }
        runtimeUse = true;
        // Clearing the cache makes the next paint derive the style from the theme font.
        effectiveFont = null;

        // The runtimeUse guard above keeps this doubling to a single time per label.
        if (ComponentHelper.isDesignTimeHalfSize(this)) {
            margin *= 2;
        }

        // A parent that is an ActionListener is subscribed once, at the switch to runtime.
        if (getParent() instanceof ActionListener) {
            addActionListener((ActionListener) getParent());
        }
    }

    private void attachTheme() {
        GraphicsThemeIntf gt = GraphicsTheme.getGraphicsThemeIntf();
        if (gt != null) {
            setFont(gt.getDefaultFont(themeFontAspect));
            if (isThemeColors()) {
                setForeground(gt.getDefaultBackground(themeColorAspect));
            }
        }
        repaint();
    }

    RaspuiPage getParentPage() {
        Container c;
        // Walks up the ancestors and stops at the first RaspuiPage, returning null when there is
        // none.
        for(c = getParent(); c != null && !(c instanceof RaspuiPage); c = c.getParent());
        return (RaspuiPage) c;
    }

    /**
     * Random per instance, so a label keeps one id across its snapshots and gets a new one each
     * time it is created.
     */
    String guid = UUID.randomUUID().toString();

    @Override
    public PageElementSnapshot getSnapshot() {
        // The snapshot carries the raw text, not the translated text that is displayed.
        return PageElementSnapshot.of(this, getParentPage(), guid, getText());
    }

    @Override
    public void debugClick(int x, int y) {
        Point p = new Point(x,y);
        javax.swing.SwingUtilities.convertPointFromScreen(p, this);
    }

    /**
     * Call this method to automatically pass mouse events from the label to its parent.
     */
    public void addClickPassListener() {
        // Each call adds one more forwarding listener, so calling it again after the constructor
        // forwards every event twice.
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                Log.debug("Label mouse pressed - dispatching pressed event to parent");
                passMouseEventToParent(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                Log.debug("Label mouse released - dispatching released event to parent");
                passMouseEventToParent(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                Log.debug("Label clicked - dispatching clicked event to parent");
                passMouseEventToParent(e);
            }
        });
    }
    /**
     * Routine to handle mouse event passing logic.
     * @param e Mouse event
     */
    private void passMouseEventToParent(MouseEvent e) {
        // The same event object is re-dispatched with its coordinates unchanged, so the parent
        // receives positions relative to the label.
        Component parent = e.getComponent().getParent();
        if (parent != null) {
            parent.dispatchEvent(e);
        }
    }
}
