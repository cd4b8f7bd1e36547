package eu.prideno.wwwsrv;

/**
 * An HTTP context path, such as "/gfx/".
 */
public class Path {
}
