package eu.prideno.common.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Big-endian ints and length-prefixed UTF-8 strings over a socket; closing closes the socket.
 */
public class SocketIO implements AutoCloseable {
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;

    public SocketIO(Socket socket) throws IOException {
        this.socket = socket;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = new DataOutputStream(socket.getOutputStream());
    }

    public void writeInt(int value) throws IOException {
        out.writeInt(value);
        out.flush();
    }

    /**
     * Writes the byte length of the UTF-8 text as an int, then the bytes.
     */
    public void writeString(String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }

    public int readInt() throws IOException {
        return in.readInt();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
