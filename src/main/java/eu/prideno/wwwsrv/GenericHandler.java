package eu.prideno.wwwsrv;

import java.io.IOException;

/**
 * Handles the requests under its HTTP context.
 */
public interface GenericHandler {

    /**
     * @return The context this handler serves; a leading "~/" stands for the server's address base.
     */
    String getHttpContext();

    /**
     * @param server The server this handler was added to.
     */
    void setServer(BaseWebServer server);

    /**
     * @param handlerPathMap The handlers of the same server.
     */
    void setCompatibleContexts(PathMap handlerPathMap);

    /**
     * Answer the request.
     *
     * @param he The exchange.
     * @throws IOException If an I/O error occurs.
     */
    void handle(BaseHttpExchange he) throws IOException;

    /**
     * @param he The exchange.
     * @return The request path after this handler's context, e.g. "a.png" for "/gfx/a.png" under "~/gfx/".
     */
    default String getInnerPath(BaseHttpExchange he) {
        String path = he.getRequestURI().getPath();
        String context = AddContext.resolve(getHttpContext(), he.getWebServer().getAddrBase());
        return path.startsWith(context) ? path.substring(context.length()) : path;
    }
}
