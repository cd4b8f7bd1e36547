package eu.prideno.wwwsrv;

import eu.prideno.common.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

import javax.net.ssl.SSLSocket;

/**
 * Base implementation of the {@link HttpExchange} interface over a plain or SSL socket.
 *
 */
public abstract class BaseHttpExchange implements HttpExchange {
    
    /**
     * The socket that was opened with client's browser.
     */
    protected final Socket socket;
    
    /**
     * Instance of web server class.
     */
    protected final BaseWebServer webServer;
    
    /**
     * This is set to <em>true</em> when something was sent to the client in this exchange.
     */
    protected volatile boolean sent = false;
    
    /**
     * If this is set to <em>true</em>, the socket isn't closed after the request has been processed.
     */
    protected volatile boolean leaveOpen = false;
    
    /**
     * The HTTP response headers.
     */
    protected Headers responseHeaders = new Headers();
    
    /**
     * The HTTP request headers.
     */
    protected Headers requestHeaders = new Headers();
    
    /**
     * The client's HTTP request URI.
     */
    protected URI requestUri;
    
    /**
     * The HTTP context path of this exchange.
     */
    protected Path context;
    
    /**
     * The client-to-server socket stream.
     */
    protected HttpInputStream inputStream;
    
    /**
     * The server-to-client socket stream.
     */
    protected HttpOutputStream outputStream;
    
    /**
     * The HTTP status message for the response.
     */
    protected String status = "OK";
    
    /**
     * The HTTP method of the current request.
     */
    protected String method;
    
    /**
     * Document path requested by the browser.
     */
    protected String document;
    
    /**
     * The HTTP request protocol.
     */
    protected String protocol;
    
    /**
     * PathMap object for resolving Generic HTTP handlers.
     */
    private PathMap handlerPathMap;
    
    /**
     * Request filter object if set or <em>null</em> if not set.
     */
    private RequestFilter requestFilter;
    
    /**
     * Create a new client exchange object from <code>socket</code>.
     *
     * @param server The static instance of the web server.
     * @param socket The socket of the client.
     */
    protected BaseHttpExchange(BaseWebServer server, Socket socket) {
        this.webServer = server;
        this.socket = socket;
    }
    
    /**
     * If set to <em>true</em>, the connection won't be closed after the request has been processed.
     * 
     * @param leaveOpen Whether or not leave the connection open.
     */
    public void setLeaveOpen(boolean leaveOpen) {
        this.leaveOpen = leaveOpen;
    }

    /**
     * Replace the current requested document and request URI with another one, keeping the current headers.
     *
     * @param document The new URL value to be used instead of the current one.
     * @throws IOException If parsing the URI failed.
     */
    public void replaceDocument(String document) throws IOException {
        
        this.document = document;
        try {
            requestUri = new URI(document);
        } catch (URISyntaxException ex) {
            throw new IOException("URI parsing syntax error", ex);
        }
    }
    
    /**
     * Replace the requested document with the provided value and pass the exchange to the handler of that document.
     * 
     * @param document The new request document value.
     * @throws IOException If parsing the URI failed or the handler indicated an error.
     */
    void reprocess(String document) throws IOException {
        replaceDocument(document);
        GenericHandler handler = handlerPathMap.findStarting(this.document);
        if(handler != null)
            handler.handle(this);
    }
    
    /**
     * Parse the request line and headers from the socket input, apply the request filter and pass the exchange
     * to the matching handler.
     * 
     * @throws IOException If I/O error occurs.
     */
    void reprocess() throws IOException {
        
        try {
            String request = null;
            // Each request or header line must fit in these 2048 bytes. One more printable byte
            // rejects the connection.
            byte[] data = new byte[2048];
            // The streams are wrapped anew on every pass, so a reprocessed request reads from a
            // fresh HttpInputStream on the same socket.
            inputStream = new HttpInputStream(socket.getInputStream());
            outputStream = new HttpOutputStream(socket.getOutputStream());
            requestHeaders = new Headers();
            responseHeaders = new Headers();
            sent = false;

            boolean firstLine = true;
            int byteRead;
            int bi;
            do {
                bi = 0;
                // Collects only printable ASCII (0x20 to 0x7F). The first control byte, high byte
                // or end of stream ends the line.
                do {
                    byteRead = inputStream.read();//May throw too to terminate connection
                    if(byteRead >= 0x20 && byteRead < 0x80) {
                        if(bi >= data.length)
                            throw new RuntimeException("HTTP request line too long. Rejecting connection.");
                        data[bi ++] = (byte) byteRead;
                    }
                } while(byteRead >= 0x20 && byteRead < 0x80);
                // The peer closed before the header block was complete. Nothing is handled, but
                // the finally block still closes the socket unless leaveOpen is set.
                if(byteRead < 0)
                    return; //End of stream
                // Only CR or LF may end a line. A tab, any other control byte or a non-ASCII byte
                // rejects the request.
                if((byteRead != '\n' && byteRead != '\r' && byteRead < ' ') || byteRead >= 0x80)
                    throw new RuntimeException("Invalid character in the HTTP request. Rejecting connection.");
                // This byte is discarded unchecked, so every line must end with exactly two
                // terminator bytes, such as CR LF.
                inputStream.read();
                //Skip the second byte of the line terminator
                String line = new String(data, 0, bi, StandardCharsets.US_ASCII);
                if(firstLine) {
                    firstLine = false;
                    request = line;
                } else {
                    // Only ": " splits a header. "Host:x" has no space, so it becomes a key
                    // holding the whole line with an empty value. A line starting with ": " is
                    // treated the same way.
                    int i = line.indexOf(": ");
                    String key = line;
                    String value = "";
                    if(i > 0) {
                        key = line.substring(0, i);
                        value = line.substring(i + 2, line.length());
                    }
                    // The empty line that ends the headers also reaches here and is stored under
                    // an empty key with an empty value.
                    requestHeaders.put(key, value);
                }
            } while(bi != 0);//Headers end with empty line
            
            // "GET /a HTTP/1.1" gives three parts. Two parts are taken as HTTP/1.0. An empty first
            // line, or doubled spaces, changes the count and fails here.
            String[] rq = request.split(" ");
            if(rq.length < 2 || rq.length > 3)
                throw new IOException("Wrong request");
            method = rq[0];
            document = rq[1];// [1]: the URI
            if(rq.length > 2)
                protocol = rq[2];
            else
                protocol = "HTTP/1.0";

            // With an address base of "/app/", the document "/x" becomes "/app/x". Documents
            // already under the base are kept as they are.
            if(!document.startsWith(webServer.getAddrBase()))
                document = webServer.getAddrBase() + StringUtils.ensureStartsWith(document, "/").substring(1);//Prefix the document with the address base
            // "/app/a/~/b" becomes "/app/b". Only the text after the last "~/" is kept.
            if(document.contains("~/"))// Resolve the part after the last ~/ against the address base
                document = webServer.getAddrBase() + document.substring(document.lastIndexOf("~/") + 2);

            try {
                requestUri = new URI(document);
            } catch (URISyntaxException ex) {
                throw new IOException("URI parsing syntax error", ex);
            }

            // A filter must call accept(), because interruptExecution starts as true. After
            // rejectWithStatus the flag stays true, so the connection is closed once the status is
            // written.
            if(requestFilter != null) {
                RequestFilterActionImpl action = new RequestFilterActionImpl();
                requestFilter.filterRequest(this, action);
                if(action.interruptExecution) { // The filter didn't accept the request: close the socket and stop here
                    close();
                    return;
                }
            }

            // The defaults are set only after the filter has run, so a status sent by
            // rejectWithStatus carries none of them.
            setDefaultResponseHeaders();
            // A non-numeric Content-length makes Long.parseLong throw NumberFormatException. It
            // propagates after the finally block closes the socket.
            if(requestHeaders.containsKey("Content-length")) {
                inputStream.setDataLength(Long.parseLong(requestHeaders.get("Content-length")));
            } else { // No data?
                // Other methods without a length keep whatever data length the stream starts with.
                if(method.equalsIgnoreCase("get"))
                    inputStream.setDataLength(0); //Don't even keep the buffer
            }

            // If no handler matches, nothing is written and the socket is closed with no response.
            GenericHandler handler = handlerPathMap.findStarting(document);
            if(handler != null)
                handler.handle(this);   
        } finally {
            // Whoever sets leaveOpen takes over closing the socket.
            if(!leaveOpen)
                close();
        }
    }
    
    /**
     * Store the handler map and the request filter and process the request.
     * 
     * @param handlerPathMap Map of registered <code>GenericHandler</code> objects to resolve them when HTTP is requested.
     * @param requestFilter Request filter to immediately filter specific requests or <code>null</code> if no filter is provided.
     * @throws IOException If parsing request header headers failed or handler process call indicated an error.
     */
    void processRequest(PathMap handlerPathMap, RequestFilter requestFilter) throws IOException {
        
        // Both fields must be stored before reprocess(), which reads them.
        this.handlerPathMap = handlerPathMap;
        this.requestFilter = requestFilter;
        reprocess();
    }
    
    /**
     * The view objects registered for this exchange, with case-insensitive names.
     */
    TreeMap<String, Object> viewObjects = new TreeMap<>(String::compareToIgnoreCase);
    
    /**
     * Set a named view object for the current HTTP exchange.
     *
     * @param name The view object access name that will register the object in the current request.
     * @param obj The object to be registered for the current HTTP request.
     */
    @Override
    public void setViewObject(String name, Object obj) {
        viewObjects.put(name, obj);
    }
    
    /**
     * Get the view object stored for the exchange by the user program.
     *
     * @param name The access name of the view object that was set inside of the exchange.
     * @return Object stored for the provided name or <em>null</em> if not found.
     */
    @Override
    public Object getViewObject(String name) {
        return viewObjects.get(name);
    }
    
    /**
     * This class is an implementation of the {@link RequestFilterAction} interface to send result of user filtering to the code servicing
     * the current HTTP request.
     */
    class RequestFilterActionImpl implements RequestFilterAction {
        
        /**
         * If this is set to <em>true</em> (default), the connection is closed instead of handling the request.
         */
        boolean interruptExecution = true;

        /**
         * Accept the HTTP request and allow serving the data and calling the handler.
         */
        @Override
        public void accept() {
            interruptExecution = false;
        }

        /**
         * Reject the current HTTP request by returning the specific HTTP status code with empty HTTP response body.
         * 
         * @param code The HTTP status code.
         * @param reason The HTTP status message.
         */
        @Override
        public void rejectWithStatus(int code, String reason) {
            try {
                // A length of 0 adds "Content-length: 0". Write failures are swallowed because the
                // socket is closed right after the filter returns.
                sendResponseHeaders(code, reason, 0);
            } catch (IOException ex) {
                //Ignored, the connection gets closed anyway
            }
        }

        /**
         * Leave the request unaccepted, so the connection gets closed.
         */
        @Override
        public void disconnect() {
        }
                
    }

    @Override
    public Headers getRequestHeaders() {
        return requestHeaders;
    }

    @Override
    public Headers getResponseHeaders() {
        return responseHeaders;
    }

    @Override
    public URI getRequestURI() {
        return requestUri;
    }
    
    @Override
    public String getRequestContentType() {
        // This type is used when the request has no Content-Type header.
        return getRequestHeaders().getOrDefault("Content-Type", "application/x-octet-stream");
    }

    @Override
    public String getMethod() {
        return method;
    }
    
    @Override
    public String getDocument() {
        return document;
    }
    
    @Override
    public String getPeerInfo() {
        // Produces "remote -> local (protocol)". The client-sent X-Real-IP header is preferred
        // over the socket address. Each part falls back to "?" on any exception, and plain sockets
        // show "(http)".
        String peerInfo;
        try {
            peerInfo = requestHeaders.get("X-Real-IP");
            if(peerInfo == null)
                peerInfo = socket.getRemoteSocketAddress() + "";
        } catch(Exception ex) {
            peerInfo = "?";
        }
        peerInfo += " -> ";
        try {
            peerInfo += socket.getLocalSocketAddress();
        } catch(Exception ex) {
            peerInfo += "?";
        }
        try {
            if(socket instanceof SSLSocket) {
                SSLSocket ssls = (SSLSocket) socket;
                peerInfo += " (" + ssls.getSession().getProtocol() + ")";
            } else
                peerInfo += " (http)";
        } catch(Exception ex) {
            peerInfo += "?";
        }

        return peerInfo;
    }

    @Override
    public Path getHttpContext() {
        return context;
    }

    @Override
    public void close() {
        try {
            try {
                // The socket is closed even if flushing fails. IOExceptions from closing are
                // ignored.
                inputStream.forceClose();
                outputStream.flush();
            } finally {
                socket.close();
            }
        } catch(IOException ex) {
        }
    }

    @Override
    public InputStream getRequestBody() {
        return inputStream;
    }

    @Override
    public OutputStream getResponseBody() {
        return outputStream;
    }

    InetSocketAddress remoteAddress = null;
    
    @Override
    public InetSocketAddress getRemoteAddress() {
        // This is computed once and cached. createUnresolved keeps the numeric host string, so no
        // name lookup happens.
        if(remoteAddress == null)
            remoteAddress = InetSocketAddress.createUnresolved(socket.getInetAddress().getHostAddress(), socket.getPort());
        return remoteAddress;
    }

    InetSocketAddress localAddress = null;
    
    @Override
    public InetSocketAddress getLocalAddress() {
        if(localAddress == null)
            localAddress = InetSocketAddress.createUnresolved(socket.getLocalAddress().getHostAddress(), socket.getLocalPort());
        return localAddress;
    }

    @Override
    public String getProtocol() {
        return protocol;
    }
    
    /**
     * The <code>{ 13, 10 }</code> array used to finish the header part of the response.
     */
    protected static byte[] headersEnd = new byte[] { 13, 10 };
    
    @Override
    public boolean isSent() {
        return sent;
    }

    @Override
    public void sendResponse(int code, String status) throws IOException {
        // A length of -1 leaves Content-length unset. sent becomes true only after the headers
        // were written without an exception.
        sendResponseHeaders(code, status, -1);
        sent = true;
    }

    /**
     * Uses the status text from setStatus, which defaults to "OK".
     */
    protected void sendResponseHeaders(int code, long length) throws IOException {
        sendResponseHeaders(code, status, length);
    }
    
    /**
     * Sends the status and the headers to the client.
     *
     * @param code The status code.
     * @param status The status message.
     * @param length The length of the generated data or -1 if unspecified.
     * @throws IOException In case of an I/O exception.
     */
    protected void sendResponseHeaders(int code, String status, long length) throws IOException {
        if(length >= 0) {
            responseHeaders.put("Content-length", Long.toString(length));
        }
        
        // The protocol is echoed from the request line, for example "HTTP/1.1 200 OK".
        outputStream.write((protocol + " " + code + " " + status + "\r\n").getBytes(StandardCharsets.US_ASCII));
        responseHeaders.forEach((k, v) -> {
            // Every '&' is removed from header names as they are written. Values are written
            // unchanged.
            k = k.replace("&", "");
            byte[] data = (k + ": " + v + "\r\n").getBytes(StandardCharsets.US_ASCII);
            try {
                outputStream.write(data);
            } catch (IOException ex) {
                // The lambda cannot throw IOException, so it is wrapped. Headers written before
                // the failure have already reached the stream.
                throw new RuntimeException("Error while writing headers", ex);
            }
        });
        // This empty CR LF line ends the header block. Any body bytes follow it.
        outputStream.write(headersEnd);
    }
    
    @Override
    public void setStatus(String status) {
        this.status = status;
    }
    
    /**
     * Add the default HTTP headers.
     */
    private void setDefaultResponseHeaders() {
        // Content-type is text/html unless a handler replaces it before sending headers.
        responseHeaders.put("Server", "dgwww/3");
        responseHeaders.put("Content-type", "text/html");
        responseHeaders.put("Accept-Ranges", "bytes");
    }

    @Override
    public BaseWebServer getWebServer() {
        return webServer;
    }
    
}
