package eu.prideno.wwwsrv;

import java.io.IOException;

/**
 * Answers a request whose handling failed.
 */
public interface ErrorHandlerIntf {

    /**
     * Send the error response.
     *
     * @param he The exchange.
     * @param ex The error.
     * @param code The HTTP status code.
     * @param status The HTTP status message.
     * @throws IOException If writing fails.
     */
    void handle(BaseHttpExchange he, Exception ex, int code, String status) throws IOException;

    /**
     * @param server The server this error handler works for.
     */
    void setServer(BaseWebServer server);
}
