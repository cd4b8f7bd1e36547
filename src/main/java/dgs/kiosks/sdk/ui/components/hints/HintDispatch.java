package dgs.kiosks.sdk.ui.components.hints;

import dgs.kiosks.sdk.ui.components.RaspuiPage;
import dgs.kiosks.sdk.ui.components.TouchScreen;

/**
 * Shows the hint of the hinted page on a touch screen, as the page's tool tip.
 */
public class HintDispatch {

	private TouchScreen touchScreen;
	private RaspuiPage page;

	/**
	 * @param touchScreen the screen whose pages' hints are shown
	 */
	public void install(TouchScreen touchScreen) {
		this.touchScreen = touchScreen;
	}

	/**
	 * Shows the hint of a page just shown on the screen.
	 * @param page the page
	 * @param hintedPage the page as a hinted page
	 */
	public void setPage(RaspuiPage page, IRaspuiHintedPage hintedPage) {
		clear();
		if (TouchScreen.find(page) != touchScreen)
			return;
		this.page = page;
		page.setToolTipText(hintedPage.getHint());
	}

	/**
	 * Removes the hint shown.
	 */
	public void clear() {
		if (page != null)
			page.setToolTipText(null);
		page = null;
	}

}
