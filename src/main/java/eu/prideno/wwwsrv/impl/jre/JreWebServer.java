package eu.prideno.wwwsrv.impl.jre;

import eu.prideno.wwwsrv.BaseHttpExchange;
import eu.prideno.wwwsrv.BaseWebServer;

import java.net.Socket;

/**
 * Web server whose connections are served by {@link JreHttpExchange}s.
 */
public abstract class JreWebServer extends BaseWebServer {

    @Override
    protected BaseHttpExchange createHttpExchange(Socket socket) {
        return new JreHttpExchange(this, socket);
    }
}
