package eu.prideno.wwwsrv.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates methods that shall skip server side timeout for whole http call.<br>
 * <code>@FlatTimeout(timeoutSec)</code><br>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FlatTimeout {
    /**
     * Timeout in seconds. It has no default, so every use must give one.
     */
    int value();
}
