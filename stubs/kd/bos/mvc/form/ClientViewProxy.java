// Stand-in for the host's client view proxy (no browser here): records every call in order for a caller to read.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;

public class ClientViewProxy implements IClientViewProxy {
    /** One call: the method called and its arguments as passed. */
    public record Call(String method, Object... args) {
    }

    private final List<Call> calls = new ArrayList<>();

    public void addAction(String actionName, List<Map<String, Object>> params) {
        calls.add(new Call("addAction", actionName, params));
    }

    public void invokeControlMethod(String key, String methodName, Map<String, Object> params) {
        calls.add(new Call("invokeControlMethod", key, methodName, params));
    }

    public void selectRows(String key, int[] rows, int focusRow) {
        calls.add(new Call("selectRows", key, rows, focusRow));
    }

    public List<Call> getCalls() {
        return calls;
    }
}
