package kd.bos.form;

import kd.bos.form.operate.FormOperate;

/**
 * Names the callback a confirm box answers to and the operation that asked.
 */
public class ConfirmCallBackListener {
    private final String callBackId;
    private final FormOperate plugin;

    public ConfirmCallBackListener(String callBackId, FormOperate plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public FormOperate getPlugin() {
        return plugin;
    }
}
