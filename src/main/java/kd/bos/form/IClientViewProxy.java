package kd.bos.form;

import java.util.List;
import java.util.Map;

/**
 * The channel from a form view to its client: actions and control method calls the client runs.
 */
public interface IClientViewProxy {
    void addAction(String actionName, List<Map<String, Object>> params);

    void invokeControlMethod(String key, String methodName, Map<String, Object> params);

    void selectRows(String key, int[] rows, int focusRow);
}
