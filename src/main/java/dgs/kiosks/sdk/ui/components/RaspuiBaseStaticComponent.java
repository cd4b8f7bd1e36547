/*
 * A plain JComponent base that sets its runtimeUse flag on the first useInRuntime call.
 */
package dgs.kiosks.sdk.ui.components;

import javax.swing.JComponent;

public class RaspuiBaseStaticComponent extends JComponent implements IRaspuiDesigntimeComponent {

    boolean runtimeUse = false;

    public void useInRuntime() {
        if (runtimeUse) {
            return;
        }
        runtimeUse = true;
    }

}
