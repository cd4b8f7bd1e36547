package eu.prideno.wwwsrv;

import java.io.IOException;

/**
 * A handler of the requests under one HTTP context of a server; a request that fails is answered
 * through the server's error handler.
 */
public abstract class BaseContextHandler implements GenericHandler {

    protected final String httpContext;

    /**
     * The server this handler was added to.
     */
    protected BaseWebServer webServer;

    /**
     * @param httpContext The context, e.g. "~/gfx/".
     */
    protected BaseContextHandler(String httpContext) {
        this.httpContext = httpContext;
    }

    /**
     * Answer the request.
     *
     * @param he The exchange.
     * @throws Exception Sent to the client through the server's error handler.
     */
    protected abstract void serve(BaseHttpExchange he) throws Exception;

    @Override
    public String getHttpContext() {
        return httpContext;
    }

    @Override
    public void setServer(BaseWebServer server) {
        this.webServer = server;
    }

    @Override
    public void setCompatibleContexts(PathMap handlerPathMap) {
    }

    @Override
    public void handle(BaseHttpExchange he) throws IOException {
        try {
            serve(he);
        } catch (Exception ex) {
            webServer.sendError(he, ex);
        }
    }
}
