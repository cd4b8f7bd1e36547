package eu.prideno.wwwsrv.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @deprecated Use proper configuration from web server utilities
 * Annotates definition classes for redirecting to a page when session is discovered 
 * to be none. This method can also be overriden by the javascript on properties
 * 'nohttpRedirection'
 */
@Deprecated
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface RedirectWhenNoSession {
    // Page to redirect to when no session exists. It is required, and scripts can override it
    // through the 'nohttpRedirection' property.
    String value();
}
