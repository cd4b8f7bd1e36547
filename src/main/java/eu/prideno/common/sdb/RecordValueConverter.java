/*
 * Converts loosely typed record values into Money, Currency, enum constants, DateTime, and
 * primitive numbers or booleans. Null and empty input become a default instead of a failure.
 * Money, Currency and DateTime values that already have the target type are returned as they are;
 * all other values are parsed from their toString() text. Money and DateTime parse errors turn
 * into a default value, while the Currency, enum and numeric parsers let their exceptions reach
 * the caller.
 */
package eu.prideno.common.sdb;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.data.InvalidMoneyOperationException;
import eu.prideno.common.data.Money;

import java.util.Currency;

/*
 * Utility class for converting data values to simple types
 * 
 * Purpose:
 * Just for sure we won't accidentally crash because current value is 'null'.
 */
public class RecordValueConverter {
	/**
	 * Null gives Money.ZERO, empty text gives null, and text that Money.parse rejects gives
	 * Money.ZERO instead of an exception.
	 */
	static Money getMoneyFromValue(Object value) {
		if (value == null) {
			return Money.ZERO;
		}
		if (Money.class.isInstance(value)) {
			return (Money) value;
		} else {
			String string = value.toString();
			if (string == null || string.isEmpty())
				return null;
			try {
				return Money.parse(string);
			} catch (InvalidMoneyOperationException nfe) {
				return Money.ZERO;
			}
		}
	}

	static Currency getCurrencyFromValue(Object value) {
		if (value == null) {
			return null;
		}
		if (Currency.class.isInstance(value)) {
			return (Currency) value;
		} else {
			String string = value.toString();
			if (string == null || string.isEmpty())
				return null;
			// Currency.getInstance expects an ISO 4217 code such as "EUR" and throws
			// IllegalArgumentException for an unknown code, which is not caught here.
			return Currency.getInstance(string);
		}
	}

	static <E extends Enum<E>> E getEnumFromValue(Class<E> enumClass, Object value) {
		if (value == null) {
			return null;
		} else {
			String string = value.toString();
			if (string == null || string.isEmpty())
				return null;
			// Enum.valueOf matches the exact constant name including case, so "sum" does not find
			// Sum and throws IllegalArgumentException.
			return Enum.valueOf(enumClass, string);
		}
	}

	static DateTime getDateTimeFromValue(Object value) {
		if (value == null) {
			return null;
		}
		if (DateTime.class.isInstance(value)) {
			return (DateTime) value;
		} else {
			String string = value.toString();
			if (string == null || string.isEmpty())
				return null;
			// Any exception from the DateTime constructor, not only a parse error, yields null.
			try {
				return new DateTime(string);
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * True for null and for empty text; whitespace such as " " counts as non-empty.
	 */
	static boolean isNullOrEmpty(Object value) {
		if (value == null) {
			return true;
		}
		String string = value.toString();
		return string == null || string.isEmpty();
	}

	static int getIntegerFromValue(Object value) {
		if (value == null) {
			return 0;
		}
		if (int.class.isInstance(value)) {
			return (int) value;
		} else {
			String string = value.toString();
			if (string == null || string.isEmpty())
				return 0;
			// Text such as "12a" or "1.5" makes Integer.parseInt throw NumberFormatException to
			// the caller.
			return Integer.parseInt(string);
		}
	}

	static long getLongFromValue(Object value) {
		if (value == null) {
			return 0;
		}
		if (long.class.isInstance(value)) {
			return (long) value;
		} else {
			String string = value.toString();
			if (string == null || string.isEmpty())
				return 0;
			return Long.parseLong(string);
		}
	}

	static double getDoubleFromValue(Object value) {
		if (value == null) {
			return 0;
		}
		if (double.class.isInstance(value)) {
			return (double) value;
		} else {
			String string = value.toString();
			if (string == null || string.isEmpty())
				return 0;
			// Double.parseDouble accepts forms like "1e3" (giving 1000.0) and "NaN"; other text
			// throws NumberFormatException.
			return Double.parseDouble(string);
		}
	}

	static float getFloatFromValue(Object value) {
		if (value == null) {
			return 0;
		}
		if (float.class.isInstance(value)) {
			return (float) value;
		} else {
			String string = value.toString();
			if (string == null || string.isEmpty())
				return 0;
			return Float.parseFloat(string);
		}
	}

	static boolean getBooleanFromValue(Object value) {
		if (value == null) {
			return false;
		}
		if (boolean.class.isInstance(value)) {
			return (boolean) value;
		} else {
			String string = value.toString();
			if (string == null || string.isEmpty())
				return false;
			// Case-insensitive match against t, true, y, yes and 1, so "YES" gives true while
			// "no", "2" or "false" give false rather than an error.
			return string.equalsIgnoreCase("t") || string.equalsIgnoreCase("true") || string.equalsIgnoreCase("y")
					|| string.equalsIgnoreCase("yes") || string.equalsIgnoreCase("1");
		}
	}
}
