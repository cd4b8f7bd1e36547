package dgs.kiosks.sdk.ui.testable;

/**
 * A debug API click: the component is found by factor "name", "value", "guid" (compared with
 * value) or "point" (x, y on the page).
 */
public class RaspuiClickRequest {

	String factor;
	String value;
	int x, y;

	public String getFactor() {
		return factor;
	}

	public String getValue() {
		return value;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

}
