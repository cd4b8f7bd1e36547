package dgs.kiosks.sdk.ui.components;

/**
 * A page transition on a touch screen: both pages slide across the screen over the touch screen's
 * timer frames (timerFrame 0 to timerOff).
 */
public class Animation {

	private TouchScreen touchScreen;
	private RaspuiPage from;
	private RaspuiPage to;

	private Animation() {
	}

	/**
	 * @return the transition used when going back: the shown page slides out to the right while the
	 * earlier page slides in from the left
	 */
	public static Animation getRollbackAnimation() {
		return new Animation();
	}

	/**
	 * Starts the transition and attaches the incoming page to the touch screen.
	 * @param from the page being left, or null
	 * @param to the page being shown
	 */
	public void start(RaspuiPage from, RaspuiPage to) {
		this.from = from;
		this.to = to;
		touchScreen = TouchScreen.find(from);
		if (touchScreen == null)
			touchScreen = TouchScreen.defaultTouchScreen;
		if (to.getParent() == null)
			touchScreen.add(to);
	}

	/**
	 * @return the part of the transition done, 0 to 1
	 */
	private double progress() {
		return Math.min(touchScreen.timerFrame, touchScreen.timerOff) / (double) touchScreen.timerOff;
	}

	/**
	 * Places both pages for the current frame.
	 */
	public void layout() {
		int w = touchScreen.getWidth();
		int h = touchScreen.getHeight();
		int dx = (int) Math.round(w * progress());
		if (from != null)
			from.setBounds(dx, 0, w, h);
		to.setBounds(dx - w, 0, w, h);
	}

	/**
	 * Tells both pages how much of the transition remains.
	 */
	public void frame() {
		double remaining = 1 - progress();
		if (from != null)
			from.animate(RaspuiPage.AnimationStage.Hiding, remaining);
		to.animate(RaspuiPage.AnimationStage.Showing, remaining);
	}

}
