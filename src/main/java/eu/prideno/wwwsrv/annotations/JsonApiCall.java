package eu.prideno.wwwsrv.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates methods that shall be invoked after browser `json:` invocation.<br>
 * When this annotation is on a method, used server implementation should load it like this:<br>
 * <code>@JsonApiCall("apicallname")</code> and the developer can use it in the scripts like this:
 * <code>resp=app:jsonApiCall("apicallname","args",bytelen)</code><ul>
 * <li><code>'apicallname'</code> is passed through to the annotation value. If the value is empty
 * the compiled method simple name will be used.</li><li><code>'resp'</code> is assigned the call result.</li>
 * <li><code>'args'</code> <span style="color: red;">maximum 32K of Unicode chars</span>.
 * They will be base64 encoded in the JS and base64 decoded on java runtime call at server.</li><li>
 * <code>bytelen</code> length of return byte[] stream that shall be adopted by the script; 
 * that parameter might be omited.</li><li>
 * One way is to return <code>byte[]</code> and when it shall not be adopted - just pass the bytelen less than the size.</li>
 * <li>The other possobility is to pass <span style="color: red;">maximum 32Mb</span> as byte[] and when resolved - the
 * JsonApiCall could be of size based on appropriate field length.</li>
 * </ul>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsonApiCall {
    /**
     * Call name scripts pass to app:jsonApiCall; when empty, the method's simple name is used.
     * Arguments are limited to 32K Unicode characters and travel base64 encoded. A returned byte[]
     * may be up to 32 Mb.
     */
    String value() default "";
}
