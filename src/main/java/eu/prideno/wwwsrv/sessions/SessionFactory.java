package eu.prideno.wwwsrv.sessions;

/**
 * Creates the sessions of an application.
 */
public interface SessionFactory {
}
