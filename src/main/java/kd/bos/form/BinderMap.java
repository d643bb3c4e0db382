package kd.bos.form;

import java.util.HashMap;

/**
 * A form's bindings of controls to data fields, by control key.
 */
public class BinderMap extends HashMap<String, String> {
}
