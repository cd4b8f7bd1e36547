/*
 * Names the aggregation kinds and gives each one a starting value, a step that folds in each
 * value, and a final adjustment, which RecordsetAggregation calls in that order.
 */
package eu.prideno.common.sdb;

import eu.prideno.common.data.Money;

public enum RecordsetAggregationType {
	Minimum(new Money(Integer.MAX_VALUE), Integer.MAX_VALUE), //
	Maximum(new Money(Integer.MIN_VALUE), Integer.MIN_VALUE), //
	Sum(Money.ZERO, 0), //
	Average(Money.ZERO, 0), //
	;

	private final Money initialMoney;
	private final Integer initialInt;

	RecordsetAggregationType(Money initialMoney, Integer initialInt) {
		this.initialMoney = initialMoney;
		this.initialInt = initialInt;
	}

	public <T> T getInitial(T t) {
		if(t instanceof Money)
			return (T) this.initialMoney;
		return null;
	}
	
	/**
	 * Only Sum folds values, and only when the running value implements Aggregable; every other
	 * case, including Sum over a non-Aggregable value, falls through to the exception.
	 */
	public <T> T updateValue(T a, T b) {
		switch(this) {
		case Sum:
			if(a instanceof Aggregable)
				return (T) ((Aggregable) a).add(b);
		default:
		}
		throw new UnsupportedOperationException("Aggregation not supported");
	}

	public <T> T finalize(T value) {
		switch(this) {
		default:
		}
		return value;
	}
}
