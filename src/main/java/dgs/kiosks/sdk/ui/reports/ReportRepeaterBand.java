/*
 * Concrete band in opaque red titled "Repeater"; its children print through the inherited
 * ReportBand traversal with no extra logic.
 */
package dgs.kiosks.sdk.ui.reports;

import java.awt.Color;
import java.awt.Graphics;

public class ReportRepeaterBand extends ReportBand {
    Color clBackground = new Color(1.0f, 0.0f, 0.0f);

    @Override
    protected Color getBandColor() {
        return clBackground;
    }
    
    @Override
    protected String getBandTitle() {
        return "Repeater";
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
    }
}
