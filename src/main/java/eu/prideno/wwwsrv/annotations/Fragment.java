package eu.prideno.wwwsrv.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates methods that defines special script compiling behaviour.
 * When this annotation is on a method, used server implementation
 * should load it like this:</br>
 * <code>@Fragment()</code></br>
 * or</br>
 * <code>@Fragment("sub")</code></br>
 * In sub fragment methods the compile resource must end with '/sub' string.
 * JUST compile resource for <code>@Fragment("sub")</code> resource must have
 * "/sub" suffix:</br>
 * resource for js is: "js/sub/ext.realname"</br>
 * resource for start is: "js/sub/a.start"</br>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Fragment {
    /**
     * An empty value marks a plain fragment. "sub" marks a sub fragment, whose compile resource
     * must carry the "/sub" suffix.
     */
    String value() default "";
}
