package dgs.kiosks.sdk.debug.dto;

/**
 * Request of the debug API's "cash-in": {@code count} pieces of {@code value} (in hundredths) stacked
 * into the cash container named {@code container}.
 */
public class CashEventDTO {
	private String container;
	private int value;
	private int count;

	public String getContainer() {
		return container;
	}

	public int getValue() {
		return value;
	}

	public int getCount() {
		return count;
	}
}
