package eu.prideno.wwwsrv;

/**
 * The decision of a {@link RequestFilter} about a request.
 */
public interface RequestFilterAction {

    /**
     * Let the request go on to its handler.
     */
    void accept();

    /**
     * Answer the request with a status and an empty body.
     *
     * @param code The HTTP status code.
     * @param reason The HTTP status message.
     */
    void rejectWithStatus(int code, String reason);

    /**
     * Close the connection without an answer.
     */
    void disconnect();
}
