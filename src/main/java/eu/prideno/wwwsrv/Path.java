package eu.prideno.wwwsrv;

/**
 * An HTTP context path, such as "/gfx/".
 */
public class Path {

    private final String path;

    /**
     * @param path The context path.
     */
    public Path(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
