package eu.prideno.wwwsrv;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

/**
 * Answers "&lt;context&gt;&lt;action name&gt;" with the JSON result of the action method registered
 * in the server's {@link HandlerClassRepository} under this handler's context. A method with one
 * parameter gets it read from the JSON body.
 */
public class ActionHandler extends BaseContextHandler {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * @param httpContext The context of the actions, e.g. "~/action/".
     */
    public ActionHandler(String httpContext) {
        super(httpContext);
    }

    @Override
    protected void serve(BaseHttpExchange he) throws Exception {
        try {
            String name = getInnerPath(he).split("/", 2)[0];
            HandlerClassRepository.ActionMethod action = webServer.getHandlerClasses().getAction(httpContext, name);
            if (action == null) {
                throw new ErrorResult(404, "Action not found");
            }
            BaseCodeHandler handler = action.handlerClass().getDeclaredConstructor().newInstance();
            handler.httpExchange = he;
            Method method = action.method();
            Object result;
            if (method.getParameterCount() == 0) {
                result = method.invoke(handler);
            } else {
                String json = new String(he.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                result = method.invoke(handler, GSON.fromJson(json, method.getParameterTypes()[0]));
            }
            if (!he.isSent()) {
                he.sendResponse(200, "OK", "application/json", GSON.toJson(result));
            }
        } catch (InvocationTargetException ex) {
            throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
        }
    }
}
