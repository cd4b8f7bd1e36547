package eu.prideno.wwwsrv;

import eu.prideno.wwwsrv.annotations.Action;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

/**
 * The {@link Action} methods of the server's code handler classes, by scope and action name.
 */
public class HandlerClassRepository {

    /**
     * An action method and the class it is called on.
     */
    public record ActionMethod(Class<? extends BaseCodeHandler> handlerClass, Method method) {
    }

    private final Map<String, Map<String, ActionMethod>> actions = new TreeMap<>();
    private String currentScope = "/";

    /**
     * @param scope The scope of the classes added next: the context of the {@link ActionHandler} serving them.
     */
    public void setCurrentScope(String scope) {
        currentScope = scope;
    }

    /**
     * Register the class's {@link Action} methods under the annotation's value, or the method's name
     * when the value is empty.
     *
     * @param handlerClass The code handler class.
     */
    public void add(Class<? extends BaseCodeHandler> handlerClass) {
        Map<String, ActionMethod> scopeActions = actions.computeIfAbsent(currentScope, s -> new TreeMap<>());
        for (Method method : handlerClass.getMethods()) {
            Action action = method.getAnnotation(Action.class);
            if (action != null) {
                scopeActions.put(action.value().isEmpty() ? method.getName() : action.value(), new ActionMethod(handlerClass, method));
            }
        }
    }

    /**
     * @param scope The scope.
     * @param name The action name.
     * @return The action or <em>null</em>.
     */
    public ActionMethod getAction(String scope, String name) {
        Map<String, ActionMethod> scopeActions = actions.get(scope);
        return scopeActions == null ? null : scopeActions.get(name);
    }
}
