package kd.bos.form.control;

/**
 * A control of a form's layout, found by its key.
 */
public class Control {
    private String key;

    public String getKey() {
        return key;
    }
}
