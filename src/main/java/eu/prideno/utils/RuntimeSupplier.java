/*
 * Supplier whose get may throw checked exceptions, as LazyWithTimeout expects.
 */
package eu.prideno.utils;

@FunctionalInterface
public interface RuntimeSupplier<T> {
    T get() throws Exception;
}
