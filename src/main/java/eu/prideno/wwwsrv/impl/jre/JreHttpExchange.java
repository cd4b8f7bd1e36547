/*
 * Writes HTTP responses to the exchange's output stream. The stream variant can base64-encode up
 * to 32 MiB in memory, honours byte ranges on 200 responses through ByteRangeRequest, turning them
 * into 206 when only part of the body is sent, and copies each range in chunks of at most 1 MiB.
 * The string variant UTF-8 encodes the text. Both close outputStream when done and then mark the
 * exchange as sent.
 */
package eu.prideno.wwwsrv.impl.jre;

import eu.prideno.wwwsrv.BaseHttpExchange;
import eu.prideno.wwwsrv.BaseWebServer;
import eu.prideno.wwwsrv.ByteRangeRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class JreHttpExchange extends BaseHttpExchange {

    public JreHttpExchange(BaseWebServer webServer, Socket socket) {
        super(webServer, socket);
    }

    public void sendResponse(int code, String status, long length, InputStream is, boolean base64) throws IOException {
        // Passing a null content type leaves any Content-type header already set in place.
        sendResponse(code, status, null, length, is, base64);
    }

    @Override
    public void sendResponse(int code, String status, String contentType, long length, InputStream is, boolean base64) throws IOException {
        if (contentType != null) {
            getResponseHeaders().put("Content-type", contentType);
        }
        if (base64) {
            // 0x2000000 bytes is 32 MiB. The whole input is read into one array, and the encoded
            // body is about 4/3 larger, since every 3 bytes become 4 characters.
            if (length > 0x2000000) {
                throw new IOException("Base64 data can only have up to 32 Mb of size");
            }
        }
        long realSize = length;
        if (base64) {
            byte[] data = new byte[(int) length];
            int sz = (int) length;
            // Keeps reading until the array holds length bytes, since a single read may return
            // fewer.
            for (int pos = 0; pos < sz; pos += is.read(data, pos, sz - pos)) {
            }
            data = Base64.getEncoder().encode(data);
            realSize = data.length;
            is = new ByteArrayInputStream(data);
        }
        long contentLengthToReport=realSize;
        long[] froms = new long[1];
        long[] tos = new long[1];
        froms[0] = 0;
        // By default one range covers the whole body, e.g. 0..99 for 100 bytes. For an empty body
        // this gives 0..-1, and nothing is written.
        tos[0] = realSize - 1;
        int rangeCount = 1;
        
        if (code == 200) {
            ByteRangeRequest rangeRequest = ByteRangeRequest.prepare(getMethod(), realSize, getRequestHeaders().get("Range"), getResponseHeaders().get("Content-Type"));
            if(rangeRequest!=null){
                rangeCount = rangeRequest.getRangeCount();
                froms = new long[rangeCount];
                tos= new long[rangeCount];
                for(int i=0;i<rangeCount;i++){
                    froms[i]=rangeRequest.getFrom(i);
                    tos[i]=rangeRequest.getTo(i);
                }
                // The code stays 200 when the ranges span the whole body: bytes 0-99 of 100 keep
                // 200, while bytes 10-49 give 206.
                if(froms[0]!=0 || (tos[rangeCount-1]+1)!=realSize){
                    code=206;
                }
                contentLengthToReport=rangeRequest.getContentLengthToReport();
                getResponseHeaders().put("Content-Range", rangeRequest.getContenRange());
            }
        }
        
        sendResponseHeaders(code, contentLengthToReport);

        try (OutputStream os = outputStream) {
            long inputPosition = 0;
            for(int rangeIndex=0;rangeIndex<rangeCount;rangeIndex++){
                long from = froms[rangeIndex];
                long to = tos[rangeIndex];

                //skip input up to the start of the range
                while (inputPosition < from) {
                    long skipped = is.skip(from - inputPosition);
                    inputPosition += skipped;
                    // A skip of zero makes no progress, so the exception ends what would otherwise
                    // be an endless loop.
                    if(skipped==0){
                        throw new IOException("Cannot skip content");
                    }
                }
                long toSend = to - from + 1;
                int buffSize = 0x00100000;
                // The buffer is the smaller of 1 MiB and the range length: a 40-byte range gets a
                // 40-byte buffer, and an empty range gets none.
                if (toSend >= 0 && buffSize > toSend) {
                    buffSize = (int) toSend;
                }
                byte[] buff = new byte[buffSize];
                long bytesSent = 0;
                while (bytesSent < toSend) {
                    int toRead = (int) (toSend - bytesSent > buffSize ? buffSize : toSend - bytesSent);
                    int read = is.read(buff, 0, toRead);
                    os.write(buff, 0, read);
                    // A read may return fewer bytes than asked, so the count advances by the bytes
                    // actually written.
                    bytesSent += read;
                }
            }
        }
        if (base64) {
            // Only the in-memory stream made for base64 is closed here. A stream passed in by the
            // caller is not closed by this method.
            is.close();
        }

        sent = true;
    }

    static Charset defaultCharset = Charset.forName("utf-8");

    @Override
    public void sendResponse(int code, String status, String contentType, String data) throws IOException {
        getResponseHeaders().put("Content-Transfer-Encoding", "BINARY");
        // contentType must not be null here. Text types gain a charset, e.g. "text/html;
        // charset=UTF-8", while "application/json" is left as given.
        getResponseHeaders().put("Content-Type", contentType + (contentType.startsWith("text") ? ("; charset=" + StandardCharsets.UTF_8.name()) : ""));
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);

        // The reported length is the UTF-8 byte count, not the character count: "é" is one
        // character but two bytes.
        sendResponseHeaders(code, status, bytes.length);

        try (OutputStream os = outputStream) {
            os.write(bytes);
        }
        sent = true;
    }
}
