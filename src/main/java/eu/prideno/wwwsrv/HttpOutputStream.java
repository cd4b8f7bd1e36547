package eu.prideno.wwwsrv;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The buffered server-to-client stream of a connection; closing it flushes the data and leaves the
 * socket open.
 */
public class HttpOutputStream extends BufferedOutputStream {

    /**
     * @param out The socket's output stream.
     */
    public HttpOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * Flushes the data; the exchange closes the socket.
     */
    @Override
    public void close() throws IOException {
        flush();
    }
}
