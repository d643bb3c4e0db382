package kd.bos.form;

/**
 * The kinds of message the client shows; toString gives the client action that shows each kind,
 * the same names sendToAction sends.
 */
public enum MessageType {
    Notice("ShowNotificationMsg"), Advise("ShowWarnningMsg"), Error("showErrMsg"), Confirm("showConfirm");

    private final String actionName;

    MessageType(String actionName) {
        this.actionName = actionName;
    }

    @Override
    public String toString() {
        return actionName;
    }
}
