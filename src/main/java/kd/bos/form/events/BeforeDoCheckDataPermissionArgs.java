package kd.bos.form.events;

import kd.bos.form.operate.FormOperate;

/**
 * Fired before the data-rule check of a bill (its key) or a list (its selection): a plugin may
 * cancel with a message, or skip the check.
 */
public class BeforeDoCheckDataPermissionArgs extends BeforeDoOperationEventArgs {
    private Object pkId;
    private boolean skipCheckDataPermission;

    public BeforeDoCheckDataPermissionArgs(FormOperate source) {
        super(source);
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public boolean isSkipCheckDataPermission() {
        return skipCheckDataPermission;
    }

    public void setSkipCheckDataPermission(boolean skipCheckDataPermission) {
        this.skipCheckDataPermission = skipCheckDataPermission;
    }
}
