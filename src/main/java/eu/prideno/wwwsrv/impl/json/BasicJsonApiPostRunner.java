/*
 * Callback consuming a Gson-parsed request body; the reply is JSON null.
 */
package eu.prideno.wwwsrv.impl.json;

public interface BasicJsonApiPostRunner<T> {

    public void run(T request) throws Exception;
}
