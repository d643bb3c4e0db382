package kd.bos.form.events;

import kd.bos.form.operate.FormOperate;

/**
 * Fired before an operation runs: a plugin may replace the selection, or cancel with a message.
 */
public class BeforeDoOperationEventArgs extends InitOperateOptionEventArgs {
    private boolean cancel;
    private String cancelMessage;

    public BeforeDoOperationEventArgs(FormOperate source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}
