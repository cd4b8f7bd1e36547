package eu.prideno.wwwsrv;

import java.io.BufferedOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The buffered server-to-client stream of a connection; closing it flushes the data and leaves the
 * socket open.
 */
public class HttpOutputStream extends FilterOutputStream {

    /**
     * @param out The socket's output stream.
     */
    public HttpOutputStream(OutputStream out) {
        super(new BufferedOutputStream(out));
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    /**
     * Flushes the data; the exchange closes the socket.
     */
    @Override
    public void close() throws IOException {
        flush();
    }
}
