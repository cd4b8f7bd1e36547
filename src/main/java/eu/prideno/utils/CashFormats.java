/*
 * Formats amounts held as long hundredths, such as cents, using a space as the grouping separator
 * and a dot for decimals. The shared patterns are handed out as clones, so callers never share or
 * change one DecimalFormat instance.
 */
package eu.prideno.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class CashFormats {

    private static final DecimalFormat formatDefaultNoFraction;
    private static final DecimalFormat formatDefault;
    private static final DecimalFormat formatFine;

    static {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        symbols.setDecimalSeparator('.');
        formatDefaultNoFraction = new DecimalFormat("#,##0", symbols);
        formatDefault = new DecimalFormat("#,##0.00", symbols);
        formatFine = new DecimalFormat("#,##0.0000", symbols);
    }


    public static DecimalFormat getDecimalFormat() {
        return (DecimalFormat) formatDefault.clone();
    }


    public static DecimalFormat getDecimalFormatNoFraction() {
        return (DecimalFormat) formatDefaultNoFraction.clone();
    }


    public static DecimalFormat getDecimalFineFormat() {
        return (DecimalFormat) formatFine.clone();
    }


    public static String formatCurrency(long value, String currency) {
        // Dividing by 100.0 turns 123456 into 1234.56, so "€" gives "1 234.56€" and "$" gives "$1
        // 234.56"; only "$" and "£" are placed before the number.
        String cash = getDecimalFormat().format(value / 100.0);
        if ("$".equals(currency) || "£".equals(currency))
            return currency + cash;
        else
            return cash + currency;
    }


    public static String formatCurrencyNoFraction(long value, String currency) {
        // DecimalFormat rounds half-even by default, so 250 gives "2" and 350 gives "4".
        String cash = getDecimalFormatNoFraction().format(value / 100.0);
        if ("$".equals(currency) || "£".equals(currency))
            return currency + cash;
        else
            return cash + currency;
    }

}
