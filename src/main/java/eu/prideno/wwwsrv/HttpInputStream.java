package eu.prideno.wwwsrv;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The client-to-server stream of a connection. Once the data length is set, reading stops after
 * that many bytes; closing it leaves the socket open for the response.
 */
public class HttpInputStream extends FilterInputStream {

    /**
     * The bytes left to read, or -1 while the length is unknown.
     */
    private long remaining = -1;

    /**
     * @param in The socket's input stream.
     */
    public HttpInputStream(InputStream in) {
        super(in);
    }

    /**
     * Limit the rest of the stream to the request data.
     *
     * @param length The number of bytes left to read.
     */
    public void setDataLength(long length) {
        remaining = length;
    }

    @Override
    public int read() throws IOException {
        if (remaining == 0) {
            return -1;
        }
        int b = in.read();
        if (b >= 0 && remaining > 0) {
            remaining--;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (remaining == 0) {
            return -1;
        }
        if (remaining > 0 && len > remaining) {
            len = (int) remaining;
        }
        int n = in.read(b, off, len);
        if (n > 0 && remaining > 0) {
            remaining -= n;
        }
        return n;
    }

    /**
     * Keeps the socket open; the exchange closes it.
     */
    @Override
    public void close() {
    }

    /**
     * End the stream: later reads find no more data.
     */
    public void forceClose() {
        remaining = 0;
    }
}
