/*
 * Keeps an operation's named text variables in one mutable map; getVariables returns that same
 * map, so changes made through it are seen by every getter.
 */
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

/**
 * The text variables an operation runs with.
 */
public class OperateOption {
    private final Map<String, String> variables = new HashMap<>();

    public Map<String, String> getVariables() {
        return variables;
    }

    public String getVariableValue(String name, String defValue) {
        return variables.getOrDefault(name, defValue);
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public void removeVariable(String name) {
        variables.remove(name);
    }
}
