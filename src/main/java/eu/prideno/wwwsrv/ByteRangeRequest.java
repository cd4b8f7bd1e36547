package eu.prideno.wwwsrv;

/**
 * The byte range a request asks for with a "Range: bytes=a-b" header. One range is served; a
 * request for several gets the whole body.
 */
public class ByteRangeRequest {

    private final long from;
    private final long to;
    private final long size;

    private ByteRangeRequest(long from, long to, long size) {
        this.from = from;
        this.to = to;
        this.size = size;
    }

    /**
     * Read the range of a GET request: "a-b", "a-" (to the end) or "-n" (the last n bytes).
     *
     * @param method The HTTP method.
     * @param size The length of the body.
     * @param range The "Range" header or <em>null</em>.
     * @param contentType The content type of the body.
     * @return The range, or <em>null</em> when the whole body is sent.
     */
    public static ByteRangeRequest prepare(String method, long size, String range, String contentType) {
        if (range == null || !method.equalsIgnoreCase("GET") || !range.startsWith("bytes=") || range.contains(",")) {
            return null;
        }
        String[] fromTo = range.substring(6).trim().split("-", 2);
        try {
            long from;
            long to = size - 1;
            if (fromTo[0].isEmpty()) {
                from = Math.max(0, size - Long.parseLong(fromTo[1]));
            } else {
                from = Long.parseLong(fromTo[0]);
                if (!fromTo[1].isEmpty()) {
                    to = Math.min(to, Long.parseLong(fromTo[1]));
                }
            }
            return from > to ? null : new ByteRangeRequest(from, to, size);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
            return null;
        }
    }

    /**
     * @return The number of ranges.
     */
    public int getRangeCount() {
        return 1;
    }

    /**
     * @param index The range index.
     * @return The first byte of the range.
     */
    public long getFrom(int index) {
        return from;
    }

    /**
     * @param index The range index.
     * @return The last byte of the range.
     */
    public long getTo(int index) {
        return to;
    }

    /**
     * @return The number of bytes sent.
     */
    public long getContentLengthToReport() {
        return to - from + 1;
    }

    /**
     * @return The "Content-Range" header, e.g. "bytes 0-99/1000".
     */
    public String getContenRange() {
        return "bytes " + from + "-" + to + "/" + size;
    }
}
