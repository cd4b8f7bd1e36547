/*
 * Contract for UIAnimationTimer ticks: redrawOnTimer runs only while isDrawable returns true.
 */
package dgs.kiosks.sdk.ui.components;

public interface RedrawTimerListener{
	public void redrawOnTimer();
	public boolean isDrawable();
}
