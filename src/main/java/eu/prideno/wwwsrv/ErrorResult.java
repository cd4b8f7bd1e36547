package eu.prideno.wwwsrv;

import eu.prideno.common.logging.Log;

/**
 * Special exception thrown by the application to answer the request with a specific HTTP status.
 * 
 */
public class ErrorResult extends RuntimeException {

    private final int code;
    private final boolean showError;
    private final String status;
    /**
     * This field is not serialized, so a deserialized instance returns null from getHandler().
     */
    private final transient BaseCodeHandler handler;

    /**
     * Return the HTTP code that was passed to the constructor.
     *
     * @return The code.
     */
    public int getCode() {
        return code;
    }

    /**
     * Whether or not the error should be shown to the client.
     *
     * @return True, if showError is active.
     */
    public boolean isShowError() {
        return showError;
    }

    /**
     * Return the HTTP status message.
     *
     * @return The status.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Return the {@link BaseCodeHandler} that was defined for this exception or <code>null</code> if not defined.
     * 
     * @return The object handling the code or <code>null</code> if not handled.
     */
    public BaseCodeHandler getHandler() {
        return handler;
    }

    /**
     * Create the new <code>ErrorResult</code> object with the error shown.
     *
     * @param code The HTTP status code.
     * @param status The HTTP status message.
     * @see ErrorResult#ErrorResult(int, String, boolean, Exception)
     */
    public ErrorResult(int code, String status) {
        // Shown to the client, with no cause and no handler.
        this(code, status, true, null);
    }

    /**
     * Create the new <code>ErrorResult</code> object with the error shown,
     * logging the <code>causedBy</code> exception to the Log.
     *
     * @param code The HTTP status code.
     * @param status The HTTP status message.
     * @param causedBy The exception that caused the error; it is logged.
     * @see ErrorResult#ErrorResult(int, String, boolean, Exception)
     */
    public ErrorResult(int code, String status, Exception causedBy) {
        this(code, status, true, causedBy);
    }

    /**
     * Create the new <code>ErrorResult</code> object with an assigned error handler.
     *
     * @param code The HTTP status code.
     * @param status The HTTP status message.
     * @param handler The handler assigned to this error.
     * @see ErrorResult#ErrorResult(int, String, boolean, Exception)
     */
    public ErrorResult(int code, String status, BaseCodeHandler handler) {
        // The error is shown to the client.
        this(code, status, true, null, handler);
    }

    /**
     * Create the new <code>ErrorResult</code> object with an assigned error handler.
     *
     * @param code The HTTP status code.
     * @param status The HTTP status message.
     * @param causedBy The exception that caused the error; it is logged.
     * @param handler The handler assigned to this error.
     * @see ErrorResult#ErrorResult(int, String, boolean, Exception)
     */
    public ErrorResult(int code, String status, Exception causedBy, BaseCodeHandler handler) {
        this(code, status, true, causedBy, handler);
    }

    /**
     * Create the new <code>ErrorResult</code> object.
     *
     * @param code The HTTP status code.
     * @param status The HTTP status message.
     * @param showError Whether or not the error is shown to the client.
     * @see ErrorResult#ErrorResult(int, String, boolean, Exception)
     */
    public ErrorResult(int code, String status, boolean showError) {
        this(code, status, showError, null);
    }

    /**
     * Create the new <code>ErrorResult</code> object, logging the <code>causedBy</code> exception through <code>Log</code>.
     *
     * @param code The HTTP status code.
     * @param status The HTTP status message.
     * @param showError Whether or not the error is shown to the client.
     * @param causedBy The exception that caused the error; it is logged.
     * @see ErrorResult#ErrorResult(int, String, boolean, Exception)
     */
    public ErrorResult(int code, String status, boolean showError, Exception causedBy) {
        this(code, status, showError, causedBy, null);
    }

    /**
     * Create the new <code>ErrorResult</code> object, logging the <code>causedBy</code> exception through <code>Log</code>.
     *
     * @param code The HTTP status code.
     * @param status The HTTP status message.
     * @param showError Whether or not the error is shown to the client.
     * @param causedBy The exception that caused the error; it is logged.
     * @param handler The handler assigned to this error.
     */
    public ErrorResult(int code, String status, boolean showError, Exception causedBy, BaseCodeHandler handler) {
        // The message reads, for example, "HTTP 404 Not Found".
        super("HTTP " + code + " " + status, causedBy);
        // Logging happens at construction, so the cause is logged even if this exception is never
        // thrown. It is logged again for every instance built with the same cause.
        if(causedBy != null)
            Log.error(status, causedBy);
        this.code = code;
        this.status = status;
        this.showError = showError;
        this.handler = handler;        
    }
    
}
