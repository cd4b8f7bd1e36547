/*
 * Runs a JSON API server on top of JreWebServer: the handler classes given to the constructor are
 * registered under the "/" scope, and a single ActionHandler mounted at "/" serves them. Errors
 * are sent back as the JSON form of the exception, built with the Gson settings from
 * JsonErrorFormat.
 */
package eu.prideno.wwwsrv.impl.basicapi;

import com.google.gson.Gson;

import eu.prideno.wwwsrv.ActionHandler;
import eu.prideno.wwwsrv.AddContext;
import eu.prideno.wwwsrv.BaseCodeHandler;
import eu.prideno.wwwsrv.BaseHttpExchange;
import eu.prideno.wwwsrv.BaseWebServer;
import eu.prideno.wwwsrv.ErrorHandlerIntf;
import eu.prideno.wwwsrv.HandlerClassRepository;
import eu.prideno.wwwsrv.JsonErrorFormat;
import eu.prideno.wwwsrv.impl.jre.JreWebServer;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class BasicApiServer extends JreWebServer {
    private final Class<? extends BaseCodeHandler>[] routes;
    private static final Gson GSON = JsonErrorFormat.gsonBuilder().create();

    public BasicApiServer(Class<? extends BaseCodeHandler>... routes) {
        this.routes = routes;
    }
    
    @Override
    protected void defineRoutes(AddContext ac) {
        // Only one context is defined; every route class from listClasses shares it.
        ac.add(new ActionHandler("/"));
    }
    
    @Override
    protected ErrorHandlerIntf defineErrorHandler() {
        return new ErrorHandlerIntf() {
            @Override
            public void handle(BaseHttpExchange he, Exception ex, int code, String status) throws IOException {
                // The exception object itself is serialized by Gson, and the given code and status
                // are passed through unchanged.
                he.sendResponse(code, status, "application/json", GSON.toJson(ex));
            }

            @Override
            public void setServer(BaseWebServer server) {
                
            }
        };
    }
    
    @Override
    public List<File> getSourceDebugDirectories() {
        // Returns an empty, immutable list, so this server offers no directory for design-time
        // source lookup.
        return List.of();
    }
    
    @Override
    protected void listClasses(HandlerClassRepository classes) throws Exception {
        for (Class<? extends BaseCodeHandler> route : routes) {
            // The scope is set before each add, so every route class is registered under "/".
            classes.setCurrentScope("/");
            classes.add(route);
        }
    }
}
