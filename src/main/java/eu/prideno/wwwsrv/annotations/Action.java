package eu.prideno.wwwsrv.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates methods that must be invoked by other scripts when certain actions occur.<br>
 * When this annotation is on a method, used server implementation should load it like this:<br>
 * <code>@Action("publicname")</code> and the developer can use it to call server side code by:
 * <code>app:action('publicname','any object')</code>.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Action {
    /**
     * Public name that scripts pass to app:action. It is empty by default, and the loading server
     * then decides the name used.
     */
    String value() default "";
}
