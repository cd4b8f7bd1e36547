package eu.prideno.wwwsrv;

/**
 * Inherit this class to define your <code>getErrorObject()</code> to craft
 * a JSON-serializable error object.
 * 
 */
public class DefaultJsonErrorFormat implements JsonErrorFormat {

    @Override
    public Object getErrorObject(Exception error) {
        // Returns the exception unchanged as the object to serialize.
        return error;
    }
    
}
