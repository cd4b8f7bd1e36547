package eu.prideno.wwwsrv;

/**
 * Adds handlers to a server's routes.
 */
public class AddContext {

    private final BaseWebServer server;
    private final PathMap pathMap;

    AddContext(BaseWebServer server, PathMap pathMap) {
        this.server = server;
        this.pathMap = pathMap;
    }

    /**
     * Route the requests under the handler's context to it and hand it the server.
     *
     * @param handler The handler.
     */
    public void add(GenericHandler handler) {
        handler.setServer(server);
        handler.setCompatibleContexts(pathMap);
        pathMap.put(resolve(handler.getHttpContext(), server.getAddrBase()), handler);
    }

    /**
     * @param context A context, e.g. "~/gfx/".
     * @param addrBase The address base, e.g. "/app/".
     * @return The context with a leading "~/" replaced by the address base, e.g. "/app/gfx/".
     */
    public static String resolve(String context, String addrBase) {
        return context.startsWith("~/") ? addrBase + context.substring(2) : context;
    }
}
