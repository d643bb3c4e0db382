/*
 * Carries an operation, as the event source, to listeners before it runs, along with a list
 * selection they may read or replace.
 */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.operate.FormOperate;

/**
 * Fired before an operation runs, so plugins can set its options.
 */
public class InitOperateOptionEventArgs extends EventObject {
    /**
     * Null until a caller or listener sets it.
     */
    private ListSelectedRowCollection listSelectedData;

    public InitOperateOptionEventArgs(FormOperate source) {
        super(source);
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    public void setListSelectedData(ListSelectedRowCollection listSelectedData) {
        this.listSelectedData = listSelectedData;
    }
}
