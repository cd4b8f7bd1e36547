package eu.prideno.wwwsrv;

/**
 * A MIME header value such as "text/html; charset=UTF-8".
 */
public class MimeHeader {

    private final String value;

    /**
     * @param header The header value or <em>null</em>.
     */
    public MimeHeader(String header) {
        value = header == null ? null : header.split(";", 2)[0].trim();
    }

    /**
     * @return The value before the parameters, e.g. "text/html", or <em>null</em>.
     */
    public String getValue() {
        return value;
    }
}
