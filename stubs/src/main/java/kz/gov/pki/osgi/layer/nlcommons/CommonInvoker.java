/* Stand-in for the NCALayer module API. */
package kz.gov.pki.osgi.layer.nlcommons;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

import kz.gov.pki.osgi.layer.annotations.NCALayerMethod;

/**
 * Calls a controller's methods by request. A request is {"method": NAME, "args": [ARG, ...]}: the
 * method whose {@link NCALayerMethod} has that name is called with each argument as a string (an
 * object or array argument as its JSON text), and what it returns is the answer.
 */
public class CommonInvoker {
    private final Object controller;

    public CommonInvoker(Object controller) {
        this.controller = controller;
    }

    public String invoke(String jsonString, String jsonInfo) throws Exception {
        JSONObject request = new JSONObject(jsonString);
        String name = request.getString("method");
        JSONArray args = request.optJSONArray("args", new JSONArray());
        Object[] values = new Object[args.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(args.get(i));
        }
        for (Method method : controller.getClass().getMethods()) {
            NCALayerMethod mark = method.getAnnotation(NCALayerMethod.class);
            if (mark != null && mark.name().equals(name) && method.getParameterCount() == values.length) {
                try {
                    return String.valueOf(method.invoke(controller, values));
                } catch (InvocationTargetException ex) {
                    throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
                }
            }
        }
        throw new NoSuchMethodException("No method " + name + " with " + values.length + " arguments");
    }

    /** {"error": true, "message": MESSAGE}, the message of what the call threw. */
    public String buildJSONErrorResponse(Exception ex) {
        return new JSONObject().put("error", true).put("message", String.valueOf(ex.getMessage())).toString();
    }
}
