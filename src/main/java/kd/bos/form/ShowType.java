package kd.bos.form;

/**
 * How a form is opened.
 */
public enum ShowType {
    Modal
}
