package kd.bos.form;

/**
 * The kind of text a confirm box shows.
 */
public enum ConfirmTypes {
    Default
}
