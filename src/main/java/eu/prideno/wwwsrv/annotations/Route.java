package eu.prideno.wwwsrv.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates definition classes for server routing when context 
 * is not defined in url itself. This is mandatory for all of 
 * composition, application and data handlers.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Route {
    // Routing context for the class. It is required because composition, application and data
    // handlers all need one.
    String value();
}
