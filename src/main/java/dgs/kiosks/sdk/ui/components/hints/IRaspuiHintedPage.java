package dgs.kiosks.sdk.ui.components.hints;

/**
 * A page that offers the user a hint while it is shown.
 */
public interface IRaspuiHintedPage {

	/**
	 * @return the hint text
	 */
	String getHint();

}
