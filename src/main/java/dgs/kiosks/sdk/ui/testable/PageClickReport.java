package dgs.kiosks.sdk.ui.testable;

/**
 * A recorded press on a page: the element pressed, the point on it and the point on the page.
 */
public class PageClickReport {

	PageElementSnapshot element;
	int componentX, componentY;
	int screenX, screenY;

}
