package eu.prideno.common.data;

import eu.prideno.common.sdb.Aggregable;

import java.math.BigDecimal;

/**
 * An amount of money in hundredths of the currency unit.
 */
public class Money implements Aggregable<Money> {
    public static final Money ZERO = new Money(0);

    private final long hundredths;

    public Money(long hundredths) {
        this.hundredths = hundredths;
    }

    /**
     * Reads an amount such as {@code 12.34}, {@code -5} or {@code 0,5}.
     *
     * @throws InvalidMoneyOperationException when the text is not an amount
     */
    public static Money parse(String text) {
        try {
            return new Money(new BigDecimal(text.trim().replace(',', '.')).movePointRight(2).longValueExact());
        } catch (NumberFormatException | ArithmeticException ex) {
            throw new InvalidMoneyOperationException("Not an amount of money: " + text, ex);
        }
    }

    @Override
    public Money add(Money other) {
        return new Money(hundredths + other.hundredths);
    }

    /**
     * @return the amount with two decimals, such as {@code 12.34}
     */
    @Override
    public String toString() {
        return BigDecimal.valueOf(hundredths, 2).toPlainString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Money && ((Money) o).hundredths == hundredths;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(hundredths);
    }
}
