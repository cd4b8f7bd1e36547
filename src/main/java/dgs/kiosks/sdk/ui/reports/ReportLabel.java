package dgs.kiosks.sdk.ui.reports;

import dgs.kiosks.sdk.ui.reports.grid.ReportCellTextAlignment;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

/**
 * A text control. It draws on a single line, or word-wrapped to its width, using the cached fonts
 * from ReportCommonDraw.
 */
public class ReportLabel extends javax.swing.JComponent implements ReportControl {
    boolean bold;
    boolean italic;
    boolean monospace;
    int fontSize;
    ReportCellTextAlignment alignment = ReportCellTextAlignment.LeftSingleLine;
    String text = "";

    public ReportLabel() {
        super();
	setPreferredSize(new Dimension(100, 16));
        setText("Label");
        setFontSize(ReportCommonDraw.DEFAULT_FONT_SIZE);
    }

    /** Get the value of fontSize
     *
     * @return the value of fontSize
     */
    public int getFontSize() {
        return fontSize;
    }

    /** Set the value of fontSize
     *
     * @param fontSize new value of fontSize
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        repaint();
    }

    /** Get the value of alignment
     *
     * @return the value of alignment
     */
    public ReportCellTextAlignment getAlignment() {
        return alignment;
    }

    /** Set the value of alignment
     *
     * @param alignment new value of alignment
     */
    public void setAlignment(ReportCellTextAlignment alignment) {
        this.alignment = alignment;
        repaint();
    }

    /** Get the value of bold
     *
     * @return the value of bold
     */
    public boolean isBold() {
        return bold;
    }

    /** Set the value of bold
     *
     * @param bold new value of bold
     */
    public void setBold(boolean bold) {
        this.bold = bold;
        repaint();
    }

    /** Get the value of italic
     *
     * @return the value of italic
     */
    public boolean isItalic() {
        return italic;
    }

    /** Set the value of italic
     *
     * @param italic new value of italic
     */
    public void setItalic(boolean italic) {
        this.italic = italic;
        repaint();
    }

    /** Get the value of monospace
     *
     * @return the value of monospace
     */
    public boolean isMonospace() {
        return monospace;
    }

    /** Set the value of monospace
     *
     * @param monospace new value of monospace
     */
    public void setMonospace(boolean monospace) {
        this.monospace = monospace;
        repaint();
    }

    /** Get the value of text
     *
     * @return the value of text
     */
    public String getText() {
        return text;
    }

    /** Set the value of text
     *
     * @param text new value of text
     */
    public void setText(String text) {
        this.text = text;
        repaint();
    }

    /** Draws the label
     *
     * @param g The graphics to write to
     * @param x X
     * @param y Y
     * @param w W
     * @param h H
     * @param print printing or on-screen
     * @return the Y position after the text
     */
    private int draw(Graphics g, int x, int y, int w, int h, boolean print) {
        // Null text draws nothing and returns 0 rather than y.
        if (text == null) return 0;
        // The dashed blue outline appears only on screen, never in print.
        if (!print) {
            Graphics2D g2d = (Graphics2D) g;
            g.setColor(new Color(0.0f, 0.0f, 1.0f, 0.33f));
            float[] dash = { 5.0f, 5.0f };
            g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER,1.0f,dash,0.0f));
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
	g.setColor(ReportCommonDraw.SCREEN_COLOR);
        g.setFont(ReportCommonDraw.getFont(print, bold, italic, monospace, fontSize));
        FontMetrics fm = g.getFontMetrics();
	// drawString positions text by its baseline, so the ascent is added to put the top of the text
	// at y.
	int baseline = fm.getAscent();
        switch (getAlignment()) {
            case LeftSingleLine:
                g.drawString(text, x, y + baseline);
                // Single-line modes always return y + h. Text wider than w is not clipped here.
                return y + h;
            case RightSingleLine:
                g.drawString(text, x + w - fm.stringWidth(text), y + baseline);
                return y + h;
            case CenterSingleLine:
                // For example, w 100 and text 40 wide start the text at x + 30.
                g.drawString(text, x + w / 2 - fm.stringWidth(text) / 2, y + baseline);
                return y + h;
            case LeftWordBreak:
            case RightWordBreak:
            case CenterWordBreak:
                // Explicit newlines split the text into paragraphs, and each paragraph is wrapped
                // to w separately.
                final String[] lines = text.split("\n");
                for (String line: lines) {
                    // An empty line becomes a space. An empty AttributedString cannot take the
                    // font attribute, and the measuring loop would not run, so a blank line would
                    // otherwise add no height.
                    if (line == null || line.isEmpty()) line = " ";
                    final AttributedString attributedString = new AttributedString(line);
                    attributedString.addAttribute(TextAttribute.FONT, g.getFont());
                    final AttributedCharacterIterator iterator = attributedString.getIterator();
                    Graphics2D g2d = (Graphics2D) g;
                    final FontRenderContext frc = g2d.getFontRenderContext();
                    final LineBreakMeasurer measurer = new LineBreakMeasurer(iterator, frc);
                    final float wrappingWidth = w;
                    int dy = 0;
                    while (measurer.getPosition() < line.length()) {
                        final TextLayout layout = measurer.nextLayout(wrappingWidth);
                        // The ascent is added before drawing because TextLayout.draw takes the
                        // baseline position.
                        dy += layout.getAscent();
                        int cx = 0;
                        switch (getAlignment()) {
                            case RightWordBreak:
                                // Alignment uses the drawn bounds width. For example, with w 200
                                // and a line 150 wide, right alignment gives cx 50 and center
                                // gives 25.
                                cx = (int) Math.round(wrappingWidth - layout.getBounds().getWidth());
                                break;
                            case CenterWordBreak:
                                cx = (int) Math.round(wrappingWidth - layout.getBounds().getWidth()) / 2;
                                break;
                        }
                        layout.draw(g2d, x + cx, y + dy);
                        dy += layout.getDescent() + layout.getLeading();
                    }
                    y += dy;
                }
                // Word-break modes return the y after the last line, which can be past y + h.
                return y;
        }
        // Any alignment not handled above returns 0.
        return 0;
    }
    
    /** Paint the background 
     * @param g the graphics to paint to
     */
    @Override
    protected void paintComponent(Graphics g) {
	// The width and height are reduced by 1 so drawing stays on the component's last pixel.
	draw(g, 0, 0, getWidth() - 1, getHeight() - 1, false);
    }
    
    /** Print to the report
     * @param report The report to print to
     * @param g Graphics to print to. This graphics will be in the size of the report page
     * @param x The X position to print to, in pixels. X position is at the beginning 
     * @param y The Y position to print to, in pixels. Y position is at the beginning
     * @param w The width of the control, in pixels
     * @param h The height of the control, in pixels
     * @return the Y position after the control has been printed
     */
    public int printToReport(Report report, Graphics2D g, int x, int y, int w, int h) {
        return draw(g, x, y, w, h, true);
    } 
}
