/*
 * A component that draws a dashed green outline at design time and paints nothing once it has been
 * switched to runtime.
 */
package dgs.kiosks.sdk.ui.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class Panel extends JComponent implements IRaspuiDesigntimeComponent {

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (!runtimeUse) {
            g.setColor(Color.green);
            float[] dash = {5f, 5f};

            g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1, dash, 0));
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }

    }


    boolean runtimeUse = false;
    public void useInRuntime() {
        // Under a TouchScreen not yet in runtime use the switch is refused; repeated calls return
        // early, so the repaint runs once.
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
        repaint();
    }

}
