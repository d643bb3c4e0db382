package kd.bos.form;

/**
 * The client actions that show a kind of message; the name is the action name.
 */
public enum MessageType {
    Notice, Advise, Error, Confirm
}
