/*
 * Standalone web server exposing a single BasicJsonApiHandler at "/". The addMethod overloads
 * forward registrations to that handler, and errors reaching the server's error handler are
 * written as compact JSON with the given code and status. Debug sources are fixed to a relative
 * "src" directory, exchanges are JreHttpExchange objects over the accepted socket, and listClasses
 * registers nothing.
 */
package eu.prideno.wwwsrv.impl.json;

import com.google.gson.Gson;

import eu.prideno.wwwsrv.AddContext;
import eu.prideno.wwwsrv.BaseHttpExchange;
import eu.prideno.wwwsrv.BaseWebServer;
import eu.prideno.wwwsrv.ErrorHandlerIntf;
import eu.prideno.wwwsrv.HandlerClassRepository;
import eu.prideno.wwwsrv.JsonErrorFormat;
import eu.prideno.wwwsrv.impl.jre.JreHttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

public class BasicJsonApiServer extends BaseWebServer {

    private static final Gson GSON = JsonErrorFormat.gsonBuilder().create();

    /**
     * All registrations land in this one handler's maps, which handle reads on every request, so
     * methods added after defineRoutes are also served.
     */
    private final BasicJsonApiHandler handler = new BasicJsonApiHandler();
    /**
     * This is a fixed-size list from Arrays.asList, shared by every instance.
     */
    private static final List<File> DEFAULT_SRC_DIR = Arrays.asList(new File("src"));

    @Override
    public List<File> getSourceDebugDirectories() {
        return DEFAULT_SRC_DIR;
    }

    public <T> void addMethod(String name, Class<T> requestClass, BasicJsonApiPostRunner<T> runner) {
        handler.add(name, requestClass, runner);
    }

    public <T> void addMethod(String name, Class<T> requestClass, BasicJsonApiGetPostRunner<T> runner) {
        handler.add(name, requestClass, runner);
    }

    public <T> void addMethod(String name, BasicJsonApiGetRunner<T> runner) {
        handler.add(name, runner);
    }

    @Override
    protected void defineRoutes(AddContext ac) {
        ac.add(handler);
    }

    @Override
    protected ErrorHandlerIntf defineErrorHandler() {
        // This error handler uses the compact GSON here, unlike the handler's pretty-printing one,
        // and ignores setServer.
        return new ErrorHandlerIntf() {
            @Override
            public void handle(BaseHttpExchange he, Exception ex, int code, String status) throws IOException {
                he.sendResponse(code, status, "application/json", GSON.toJson(ex));
            }

            @Override
            public void setServer(BaseWebServer server) {
            }
        };
    }

    @Override
    protected BaseHttpExchange createHttpExchange(Socket socket) {
        return new JreHttpExchange(this, socket);
    }

    @Override
    protected void listClasses(HandlerClassRepository classes) throws Exception {
        //noop
    }
}
