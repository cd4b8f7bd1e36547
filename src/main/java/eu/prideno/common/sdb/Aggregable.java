package eu.prideno.common.sdb;

/**
 * A value that a recordset aggregation can sum.
 *
 * @param <T> the type of the value
 */
public interface Aggregable<T> {
    T add(T other);
}
