/*
 * Drives MessageProxy through a FormView whose ClientViewProxy keeps a list of the calls made on
 * it. The tests read those calls back to check the action name, the list of message entries and,
 * for setting F7 values, the metadata map. The helpers find calls by position, so every assertion
 * depends on the order in which the proxy was driven.
 */
package kd.bos.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;

class MessageProxyTest {
    private final FormView view = new FormView();
    /**
     * JUnit creates a new instance for each test method, so each test gets its own view and call
     * list.
     */
    private final List<ClientViewProxy.Call> calls = ((ClientViewProxy) view.getService(IClientViewProxy.class)).getCalls();

    private Object arg(int call, int arg) {
        return calls.get(call).args()[arg];
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> entry(int call, int index) {
        // The second argument of a recorded call is read as the list of message entries, and the
        // third as the value metadata map.
        return ((List<Map<String, Object>>) arg(call, 1)).get(index);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> meta(int call) {
        return (Map<String, Object>) arg(call, 2);
    }

    /**
     * Each row holds property names and values in alternating pairs and must have an even length.
     * Every row is saved, and its key is returned as a selected row in input order.
     */
    private static ListSelectedRowCollection rows(String entity, Object[][] records) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object[] values : records) {
            DynamicObject record = new DynamicObject(type);
            for (int i = 0; i < values.length; i += 2) {
                record.set((String) values[i], values[i + 1]);
            }
            BusinessDataWriter.save(type, new Object[] {record});
            rows.add(new ListSelectedRow(record.getPkValue()));
        }
        return rows;
    }

    @Test
    void showQueuesAndSendsTheWholeListUnderItsMessageType() {
        MessageProxy proxy = new MessageProxy(view);
        // addNotice only queues. showNotice then sends the queued notice together with its own,
        // which is why the first call carries two entries and the queued one gets no call of its
        // own.
        proxy.addNotice("t0", "m0");
        proxy.showNotice("t1", "m1");
        proxy.showWarning("w", "wm", ErrorLevel.FatalError);
        proxy.showError("e", "em");
        proxy.showConfirm("c", "cm", MessageBoxOptions.OKCancel);
        assertEquals(List.of("ShowNotificationMsg", "ShowWarnningMsg", "showErrMsg", "showConfirm"),
                calls.stream().map(c -> c.args()[0]).toList());
        assertEquals(2, ((List<?>) arg(0, 1)).size());
        assertEquals("m1", entry(0, 1).get("msg"));
        // Ids generated for notices are expected to be 16 characters long and distinct.
        assertEquals(16, entry(0, 0).get("id").toString().length());
        assertNotEquals(entry(0, 0).get("id"), entry(0, 1).get("id"));
        assertEquals(ErrorLevel.FatalError, entry(1, 0).get("msgType"));
        // showError with no option sends MessageBoxOptions.None.
        assertEquals(Map.of("errorTitle", "e", "errorInfo", "em", "option", MessageBoxOptions.None), entry(2, 0));
        assertEquals(MessageBoxOptions.OKCancel, entry(3, 0).get("option"));
    }

    @Test
    void sendToActionSendsEachNonEmptyList() {
        MessageProxy proxy = new MessageProxy(view);
        // A notice added with an explicit id keeps that id; sendToAction then makes one call per
        // non-empty list, in notice, warning, error order.
        proxy.addNotice("n1", "t", "m");
        proxy.addWarning("t", "m", ErrorLevel.FatalError);
        proxy.addError("t", "m");
        proxy.sendToAction();
        assertEquals(List.of("ShowNotificationMsg", "ShowWarnningMsg", "showErrMsg"),
                calls.stream().map(c -> c.args()[0]).toList());
        assertEquals("n1", entry(0, 0).get("id"));
    }

    @Test
    void baseDataSendsDisplayTextsExceptDesktopF7GetsIds() {
        ListSelectedRowCollection rows = rows("bos_org", new Object[][] {
                {"id", 101L, "number", "A01", "name", "Org A"}, {"id", 102L, "number", "A02", "name", "Org B"}});
        BasedataEntityType type = (BasedataEntityType) EntityMetadataCache.getDataEntityType("bos_org");
        // With client type 1 and setCommonF7Value, the desktop variant sends the ids as the
        // values, each as a string. The mobile variant sends the named display field, here the
        // numbers A01 and A02.
        MessageProxy.sendBaseDataSetValueAction("f7", "number", "org", type, rows, view, 1, 2, "setCommonF7Value", null);
        MessageProxy.sendBaseDataSetValueActionForMob("f7", "number", "org", type, rows, view, 1, 2, "setCommonF7Value", null);
        // An unknown display field with setValue falls back to the org names.
        MessageProxy.sendBaseDataSetValueAction("f7", "nosuch", "org", type, rows, view, 1, 2, "setValue");
        assertEquals(List.of("invokeControlMethod", "f7", "setCommonF7Value"), List.of(calls.get(0).method(), arg(0, 0), arg(0, 1)));
        assertEquals(Map.of("fieldName", "org", "clientType", 1, "rowIndex", 2,
                "id", List.of("101", "102"), "value", List.of("101", "102")), meta(0));
        assertEquals(List.of("A01", "A02"), meta(1).get("value"));
        assertEquals(List.of("Org A", "Org B"), meta(2).get("value"));
    }

    @Test
    void refBillSendsIdsAndFieldValuesFallingBackToTheBillNumber() {
        // Record 202 has no remark, so its value is sent as an empty string.
        ListSelectedRowCollection rows = rows("msg_refbill", new Object[][] {
                {"id", 201L, "billno", "B-1", "remark", "r1"}, {"id", 202L, "billno", "B-2"}});
        BillEntityType type = (BillEntityType) EntityMetadataCache.getDataEntityType("msg_refbill");
        view.setModel(new FormDataModel(null));
        MessageProxy.sendRefBillSetValueAction("k", "remark", "bill", type, rows, view, 0, 3, "setValue");
        // An unknown field falls back to the bill numbers B-1 and B-2.
        MessageProxy.sendRefBillSetValueAction("k", "nosuch", "bill", type, rows, view, 0, 3, "setValue");
        // No selected rows still sends metadata, with an empty id list.
        MessageProxy.sendRefBillSetValueAction("k", "remark", "bill", type, new ListSelectedRowCollection(), view, 0, 3, "setValue");
        assertEquals(Map.of("fieldName", "bill", "clientType", 0, "rowIndex", 3,
                "id", List.of("201", "202"), "value", List.of("r1", "")), meta(0));
        assertEquals(List.of("B-1", "B-2"), meta(1).get("value"));
        assertEquals(List.of(), meta(2).get("id"));
    }

    @Test
    void listOverloadSendsTheCallersLists() {
        // This overload takes the id and value lists directly and is expected to put those same
        // list objects into the metadata, not copies.
        List<String> ids = List.of("1");
        List<Object> values = List.of("x", "y");
        MessageProxy.sendBaseDataSetValueAction("k", "f", view, 0, 0, "m", ids, values);
        assertSame(ids, meta(0).get("id"));
        assertSame(values, meta(0).get("value"));
    }
}
