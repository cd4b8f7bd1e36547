package eu.prideno.wwwsrv;

import java.util.Map;
import java.util.TreeMap;

/**
 * The handlers of a server by their resolved context path.
 */
public class PathMap extends TreeMap<String, GenericHandler> {

    /**
     * Find the handler for a document.
     *
     * @param document The requested document.
     * @return The handler with the longest context the document starts with, or <em>null</em>.
     */
    public GenericHandler findStarting(String document) {
        Map.Entry<String, GenericHandler> found = null;
        for (Map.Entry<String, GenericHandler> entry : entrySet()) {
            if (document.startsWith(entry.getKey()) && (found == null || entry.getKey().length() > found.getKey().length())) {
                found = entry;
            }
        }
        return found == null ? null : found.getValue();
    }
}
