/*
 * Sends one hand-written HTTP/1.1 request over a plain socket to a local port, then splits the
 * reply into status code, headers and body. The reply is read until the server closes the
 * connection, so a server that keeps it open blocks the call.
 */
package eu.prideno.wwwsrv;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A response read from a raw HTTP request on 127.0.0.1.
 */
public class Http {
    public final int code;
    public final Headers headers = new Headers();
    public final byte[] body;

    public static Http call(int port, String method, String path, String body, String... headers) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            // Every request carries a Host header; extra headers are passed as whole lines, such
            // as "Range: bytes=2-5".
            StringBuilder rq = new StringBuilder(method + " " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\n");
            for (String header : headers) {
                rq.append(header).append("\r\n");
            }
            byte[] data = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // Content-Length is sent only when there is a body, so a GET with null has none.
            if (body != null) {
                rq.append("Content-Length: ").append(data.length).append("\r\n");
            }
            OutputStream os = socket.getOutputStream();
            os.write((rq + "\r\n").getBytes(StandardCharsets.US_ASCII));
            os.write(data);
            os.flush();
            return new Http(socket.getInputStream().readAllBytes());
        }
    }

    private Http(byte[] raw) {
        // ISO-8859-1 maps each byte to one char, so body bytes such as gzip or JPEG data pass
        // through the String unchanged.
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int end = text.indexOf("\r\n\r\n");
        String[] lines = text.substring(0, end).split("\r\n");
        // A status line of "HTTP/1.1 404 Not Found" gives 404.
        code = Integer.parseInt(lines[0].split(" ")[1]);
        for (int i = 1; i < lines.length; i++) {
            String[] kv = lines[i].split(": ", 2);
            headers.put(kv[0], kv[1]);
        }
        body = text.substring(end + 4).getBytes(StandardCharsets.ISO_8859_1);
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
