package eu.prideno.wwwsrv;

import eu.prideno.common.logging.Log;
import eu.prideno.common.version.Version;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * HTTP/1.1 server on a plain server socket: each connection is served on its own thread by an
 * exchange of the subclass, routed to the handler with the longest matching context.
 */
public abstract class BaseWebServer {

    /**
     * In design mode files are read from the source directories on disk first.
     */
    public boolean designMode = Version.DESIGN_MODE;

    private final HandlerClassRepository handlerClasses = new HandlerClassRepository();
    private final PathMap pathMap = new PathMap();
    private ErrorHandlerIntf errorHandler;

    /**
     * @return The path all documents are served under, ending with "/".
     */
    public String getAddrBase() {
        return "/";
    }

    /**
     * @param langSymbol The language symbol.
     * @return The language's translator or <em>null</em>.
     */
    public BaseTranslator getTranslator(String langSymbol) {
        return null;
    }

    /**
     * @return The translators of the supported languages.
     */
    public BaseTranslator[] getTranslators() {
        return new BaseTranslator[0];
    }

    /**
     * @return The supported languages' names by symbol; English only by default.
     * @throws IOException If the list can't be read.
     */
    public Map<String, String> getSupportedLanguagesMap() throws IOException {
        Map<String, String> map = new TreeMap<>(String::compareToIgnoreCase);
        map.put("en", "English");
        return map;
    }

    /**
     * @return The directories searched for files in design mode.
     */
    public abstract List<File> getSourceDebugDirectories();

    /**
     * Add the server's handlers.
     *
     * @param ac Adds each handler.
     */
    protected abstract void defineRoutes(AddContext ac);

    /**
     * @return The handler answering failed requests.
     */
    protected abstract ErrorHandlerIntf defineErrorHandler();

    /**
     * Add the code handler classes whose actions the server answers.
     *
     * @param classes The repository to add them to.
     * @throws Exception If listing fails; <code>UnsupportedOperationException</code> means none.
     */
    protected abstract void listClasses(HandlerClassRepository classes) throws Exception;

    /**
     * @param socket A client's connection.
     * @return The exchange serving it.
     */
    protected abstract BaseHttpExchange createHttpExchange(Socket socket);

    /**
     * Called by {@link #startHttp(int)} before the routes are defined.
     */
    public void beforeOpen() {
    }

    /**
     * @return The code handler classes listed by the server.
     */
    public HandlerClassRepository getHandlerClasses() {
        return handlerClasses;
    }

    /**
     * Answer a failed request through the error handler, unless a response was already sent: an
     * {@link ErrorResult} gives its code and status, any other exception 500.
     *
     * @param he The exchange.
     * @param ex The error.
     * @throws IOException If writing fails.
     */
    public void sendError(BaseHttpExchange he, Exception ex) throws IOException {
        if (he.isSent()) {
            Log.warning("Error after the response to " + he.getDocument() + " was sent", ex);
        } else if (ex instanceof ErrorResult) {
            errorHandler.handle(he, ex, ((ErrorResult) ex).getCode(), ((ErrorResult) ex).getStatus());
        } else {
            Log.warning("Error while serving " + he.getDocument(), ex);
            errorHandler.handle(he, ex, 500, "Internal Server Error");
        }
    }

    /**
     * Define the routes, open the port and serve it on a thread of its own; returns at once.
     *
     * @param port The TCP port.
     * @throws IOException If the port can't be opened or the classes can't be listed.
     */
    public void startHttp(int port) throws IOException {
        beforeOpen();
        defineRoutes(new AddContext(this, pathMap));
        errorHandler = defineErrorHandler();
        errorHandler.setServer(this);
        try {
            listClasses(handlerClasses);
        } catch (UnsupportedOperationException ex) {
            // This server has no code handler classes
        } catch (Exception ex) {
            throw new IOException("Could not list the handler classes", ex);
        }
        ServerSocket serverSocket = new ServerSocket(port);
        Log.info("HTTP server listening on port " + port);
        new Thread(() -> {
            while (true) {
                try {
                    Socket socket = serverSocket.accept();
                    new Thread(() -> serve(socket), "HTTP " + port + " " + socket.getRemoteSocketAddress()).start();
                } catch (IOException ex) {
                    Log.warning("HTTP server on port " + port + " could not accept a connection", ex);
                }
            }
        }, "HTTP server " + port).start();
    }

    private void serve(Socket socket) {
        try {
            // No server of the files filters its requests.
            createHttpExchange(socket).processRequest(pathMap, null);
        } catch (Exception ex) {
            Log.debug("HTTP connection ended: " + ex);
        }
    }
}
