package eu.prideno.wwwsrv;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;

/**
 * One HTTP request and its response between a client and the web server.
 */
public interface HttpExchange {

    /**
     * Set a named view object for the current HTTP exchange.
     *
     * @param name The access name of the view object.
     * @param obj The object registered for the current request.
     */
    void setViewObject(String name, Object obj);

    /**
     * @param name The access name of the view object.
     * @return The object stored for the name or <em>null</em>.
     */
    Object getViewObject(String name);

    /**
     * @return The request headers, with case-insensitive names.
     */
    Headers getRequestHeaders();

    /**
     * @return The response headers to be sent, with case-insensitive names.
     */
    Headers getResponseHeaders();

    /**
     * @return The requested URI.
     */
    URI getRequestURI();

    /**
     * @return The request's content type.
     */
    String getRequestContentType();

    /**
     * @return The HTTP method of the request.
     */
    String getMethod();

    /**
     * @return The requested document, prefixed with the server's address base.
     */
    String getDocument();

    /**
     * @return A description of both ends of the connection for logs.
     */
    String getPeerInfo();

    /**
     * @return The HTTP context of the exchange.
     */
    Path getHttpContext();

    /**
     * Flush the response and close the connection.
     */
    void close();

    /**
     * @return The stream of the request data.
     */
    InputStream getRequestBody();

    /**
     * @return The stream of the response data.
     */
    OutputStream getResponseBody();

    /**
     * @return The client's address.
     */
    InetSocketAddress getRemoteAddress();

    /**
     * @return The server's address of this connection.
     */
    InetSocketAddress getLocalAddress();

    /**
     * @return The protocol named by the request line.
     */
    String getProtocol();

    /**
     * @return <em>true</em> when a response was sent in this exchange.
     */
    boolean isSent();

    /**
     * Send the status and the headers, without a length.
     *
     * @param code The HTTP status code.
     * @param status The HTTP status message.
     * @throws IOException If writing fails.
     */
    void sendResponse(int code, String status) throws IOException;

    /**
     * Send a response with the data of a stream.
     *
     * @param code The HTTP status code.
     * @param status The HTTP status message.
     * @param contentType The content type or <em>null</em> to keep the current one.
     * @param length The length of the data in the stream.
     * @param is The data.
     * @param base64 Whether the data is sent base64 encoded.
     * @throws IOException If reading or writing fails.
     */
    void sendResponse(int code, String status, String contentType, long length, InputStream is, boolean base64) throws IOException;

    /**
     * Send a text response.
     *
     * @param code The HTTP status code.
     * @param status The HTTP status message.
     * @param contentType The content type.
     * @param data The text, sent as UTF-8.
     * @throws IOException If writing fails.
     */
    void sendResponse(int code, String status, String contentType, String data) throws IOException;

    /**
     * @param status The HTTP status message of the response.
     */
    void setStatus(String status);

    /**
     * @return The web server of the exchange.
     */
    BaseWebServer getWebServer();
}
