package kd.bos.form;

/**
 * The buttons a message box shows.
 */
public enum MessageBoxOptions {
    None, OKCancel
}
