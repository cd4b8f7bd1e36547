package eu.prideno.wwwsrv;

import java.io.IOException;

/**
 * Decides about each request before its handler runs.
 */
public interface RequestFilter {

    /**
     * Accept, reject or disconnect the request through <code>action</code>.
     *
     * @param he The exchange with the parsed request line and headers.
     * @param action The decision; a request that isn't accepted is closed.
     * @throws IOException If an I/O error occurs.
     */
    void filterRequest(BaseHttpExchange he, RequestFilterAction action) throws IOException;
}
