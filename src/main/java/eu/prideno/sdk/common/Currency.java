package eu.prideno.sdk.common;

/**
 * Currencies the cash devices handle. Values are in hundredths of the currency unit.
 */
public enum Currency
{
	PLN("zł", 1000);

	private final String symbol;
	private final int lowestBill;

	private Currency(String symbol, int lowestBill)
	{
		this.symbol = symbol;
		this.lowestBill = lowestBill;
	}

	/**
	 * @return the symbol shown next to amounts, e.g. "zł"
	 */
	public String getSymbol()
	{
		return symbol;
	}

	/**
	 * @param value a denomination in hundredths
	 * @return true for a bank note, false for a coin (PLN: notes from 10 zł up)
	 */
	public boolean isBill(int value)
	{
		return value >= lowestBill;
	}
}
