package eu.prideno.wwwsrv;

import java.util.TreeMap;

/**
 * HTTP headers by name; names match without regard to case.
 */
public class Headers extends TreeMap<String, String> {

    /**
     * Create an empty header map.
     */
    public Headers() {
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
