package eu.prideno.wwwsrv.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates method that shall be invoked after browser `data:` request.<br>
 * When this annotation is on a method, used server implementation should load it like this:<br>
 * <code>@Data("extension")</code> and the developer can use it for simple requests.<br>
 * The server must be instructed to compute the route and pass execution.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Data {
    /**
     * Extension matched for a browser `data:` request. It is empty by default, and the server
     * computes the route from it.
     */
    String value() default "";
}
