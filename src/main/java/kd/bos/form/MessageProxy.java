/*
 * Queues client messages in four per-kind lists and hands them to the view's IClientViewProxy as
 * client actions. Static helpers push selected basedata or bill values to a client control. Each
 * show method appends one message and at once sends its whole list under the MessageType name,
 * while each add method only appends; sendToAction later sends every non-empty list under its own
 * fixed action name. The lists are never cleared in this class, so a show call also resends
 * entries of the same kind queued earlier by add calls. The static helpers build a map of field
 * name, client type, row index, ids and values and call invokeControlMethod on the control key.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.validate.ErrorLevel;

/**
 *  消息辅助类
 */
public class MessageProxy {

    /**
     * 临时Notice消息列表
     */
    List<Map<String, Object>> noticeMessageListMap = new ArrayList<>();
    /**
     * 临时Warning消息列表
     */
    List<Map<String, Object>> warningMessageListMap = new ArrayList<>();
    /**
     * 临时Error消息列表
     */
    List<Map<String, Object>> errorMessageListMap = new ArrayList<>();
    /**
     * 临时Confirm消息列表
     */
    List<Map<String, Object>> confirmMessageListMap = new ArrayList<>();

    /**
     * The view this proxy belongs to; within this class it is used only to resolve viewProxy in
     * the constructor.
     */
    IFormView formView;

    /**
     * Client channel for every action sent by the instance methods, resolved once from the view's
     * services.
     */
    IClientViewProxy viewProxy;

    /**
     * Map keys shared by notice, warning and confirm messages; error messages use errorTitle and
     * errorInfo instead of title and msg.
     */
    private static final String TITLE = "title";
    private static final String OPTION = "option";
    private static final String ID = "id";
    private static final String MSG = "msg";

    public MessageProxy(IFormView formView) {
        this.formView = formView;
        this.viewProxy = formView.getService(IClientViewProxy.class);
    }

    /**
     *
     * @param title
     * @param message
     */
    public void showNotice(String title, Object message) {
        addNotice(null, title, message);
        // Sends the entire notice list, so any notice queued earlier through addNotice goes out in
        // the same action as this one.
        viewProxy.addAction(MessageType.Notice.toString(), this.noticeMessageListMap);
    }

    /**
     * @param title
     * @param message
     */
    public void addNotice(String title, Object message) {
        addNotice(null, title, message);
    }


    /**
     * 新增万能提示
     *
     * @param id
     * @param title
     * @param message
     */
    public void addNotice(Object id, String title, Object message) {
        Map<String, Object> noticeMessageMap = new HashMap<String, Object>();
        // A null id is replaced with a fresh Uuid16 string, so each queued notice carries an id. A
        // caller-supplied id is kept as given, duplicates included.
        noticeMessageMap.put(ID,id == null ? Uuid16.create().toString() : id);
        noticeMessageMap.put(TITLE,title);
        noticeMessageMap.put(MSG,message);
        // Notices always use MessageBoxOptions.None; only confirm messages take an option from the
        // caller.
        noticeMessageMap.put(OPTION,MessageBoxOptions.None);
        noticeMessageListMap.add(noticeMessageMap);
    }

    /**
     * @param title
     * @param message
     * @param errorLevel
     */
    public void showWarning(String title, Object message, ErrorLevel errorLevel) {
        addWarning(title, message, errorLevel);
        viewProxy.addAction(MessageType.Advise.toString(), warningMessageListMap);
    }

    /**
     * @param title
     * @param message
     * @param errorLevel
     */
    public void addWarning(String title, Object message, ErrorLevel errorLevel) {
        addWarning(null, title, message, errorLevel);
    }


    /**
     * 新增警告
     *
     * @param id
     * @param title
     * @param message
     */
    public void addWarning(Object id, String title, Object message, ErrorLevel errorLevel) {
        Map<String, Object> warningMessageMap = new HashMap<String, Object>();
        warningMessageMap.put(ID,id == null ? Uuid16.create().toString() : id);
        warningMessageMap.put(TITLE,title);
        warningMessageMap.put(MSG,message);
        warningMessageMap.put(OPTION,MessageBoxOptions.None);
        // Warnings carry the same keys as notices plus msgType, which holds the ErrorLevel passed
        // in.
        warningMessageMap.put("msgType", errorLevel);
        warningMessageListMap.add(warningMessageMap);
    }

    /**
     *
     * @param title
     * @param message
     */
    public void showError(String title, Object message) {
        addError(title, message);
        viewProxy.addAction(MessageType.Error.toString(), errorMessageListMap);
    }

    /**
     *
     * @param title
     * @param message
     */
    public void addError(String title, Object message) {
        addError(null, title, message);
    }

    /**
     * 新增失败提示信息
     *
     * @param id
     * @param title
     * @param message
     */
    public void addError(Object id, String title, Object message) {
        Map<String, Object> errorMessageMap = new HashMap<String, Object>();
        // Error entries are keyed errorTitle and errorInfo rather than title and msg.
        errorMessageMap.put("errorTitle", title);
        errorMessageMap.put("errorInfo", message);
        errorMessageMap.put(OPTION, MessageBoxOptions.None);
        errorMessageListMap.add(errorMessageMap);
    }

    /**
     * @param title
     * @param message
     * @param messageBoxOptions
     */
    public void showConfirm(String title, Object message, MessageBoxOptions messageBoxOptions) {
        addConfirm(title, message, messageBoxOptions);
        viewProxy.addAction(MessageType.Confirm.toString(), confirmMessageListMap);
    }

    /**
     * @param title
     * @param message
     * @param messageBoxOptions
     */
    public void addConfirm(String title, Object message, MessageBoxOptions messageBoxOptions) {
        // Confirm entries have no id key, and the caller's MessageBoxOptions is stored as the
        // option.
        Map<String, Object> confirmMessageMap = new HashMap<String, Object>();
        confirmMessageMap.put(TITLE, title);
        confirmMessageMap.put(MSG, message);
        confirmMessageMap.put(OPTION, messageBoxOptions);
        confirmMessageListMap.add(confirmMessageMap);
    }

    /**
     * Sends each non-empty queued list in the order notice, warning, error, confirm. The action
     * names used here differ from the MessageType names used by the show methods. Empty lists send
     * nothing, and the lists stay filled after sending.
     */
    public void sendToAction() {
        if (!noticeMessageListMap.isEmpty()) {
            viewProxy.addAction("ShowNotificationMsg", noticeMessageListMap);
        }
        if (!warningMessageListMap.isEmpty()) {
            viewProxy.addAction("ShowWarnningMsg", warningMessageListMap);
        }
        if (!errorMessageListMap.isEmpty()) {
            viewProxy.addAction("showErrMsg", errorMessageListMap);
        }
        if (!confirmMessageListMap.isEmpty()) {
            viewProxy.addAction("showConfirm", confirmMessageListMap);
        }
    }

    /**
     * The deprecated overloads delegate with a null MainEntityType; the newer overloads below pass
     * one through.
     */
    @Deprecated
    public static void sendBaseDataSetValueActionForMob(String key, String fieldKey,
                                                        String fieldName, BasedataEntityType entityType, ListSelectedRowCollection rows,
                                                        IFormView formView, int clientType, int rowIndex, String clientMethodName){
        sendBaseDataSetValueActionInner(key,  fieldKey,  fieldName,  entityType,  rows,
                formView,  clientType,  rowIndex,  clientMethodName, true, null);
    }

    @Deprecated
    public static void sendBaseDataSetValueAction(String key, String fieldKey,
                                                  String fieldName, BasedataEntityType entityType, ListSelectedRowCollection rows,
                                                  IFormView formView, int clientType, int rowIndex, String clientMethodName) {
        sendBaseDataSetValueActionInner(key,  fieldKey,  fieldName,  entityType,  rows,
                formView,  clientType,  rowIndex,  clientMethodName, false, null);
    }

    /**
     * Sets isMob to true; in the shared helper, that flag only decides which list is sent as the
     * value.
     */
    public static void sendBaseDataSetValueActionForMob(String key, String fieldKey,
                                                        String fieldName, BasedataEntityType entityType, ListSelectedRowCollection rows,
                                                        IFormView formView, int clientType, int rowIndex,
                                                        String clientMethodName, MainEntityType mainEntityType) {
        sendBaseDataSetValueActionInner(key,  fieldKey,  fieldName,  entityType,  rows,
                formView,  clientType,  rowIndex,  clientMethodName, true, mainEntityType);
    }

    public static void sendBaseDataSetValueAction(String key, String fieldKey,
                                                  String fieldName, BasedataEntityType entityType, ListSelectedRowCollection rows,
                                                  IFormView formView, int clientType, int rowIndex,
                                                  String clientMethodName, MainEntityType mainEntityType) {
        sendBaseDataSetValueActionInner(key,  fieldKey,  fieldName,  entityType,  rows,
                formView,  clientType,  rowIndex,  clientMethodName, false, mainEntityType);
    }
    /**
     * 前端预留返回基础资料
     *
     * @param key
     * @param fieldKey
     * @param fieldName
     * @param entityType
     * @param rows
     * @param formView
     * @param clientType
     * @param rowIndex
     * @param clientMethodName
     */
    private static void sendBaseDataSetValueActionInner(String key, String fieldKey,
                                                        String fieldName, BasedataEntityType entityType, ListSelectedRowCollection rows,
                                                        IFormView formView, int clientType, int rowIndex, String clientMethodName,
                                                        boolean isMob, MainEntityType mainEntityType) {
        // Resolves the client proxy from the given view, so these static helpers work without a
        // MessageProxy instance.
        IClientViewProxy viewProxy = formView.getService(IClientViewProxy.class);
        Map<String, Object> clientMeta = new HashMap<String, Object>();
        clientMeta.put("fieldName", fieldName);
        clientMeta.put("clientType", clientType);
        clientMeta.put("rowIndex", rowIndex);

        // Loads the ids and display values of the selected rows through SimpleBaseData, using the
        // main entity type and field name passed in.
        SimpleBaseData simpleBaseData = SimpleBaseData.loadSimpleBaseDataWithPkToName(entityType, rows, fieldKey, mainEntityType, fieldName);
        clientMeta.put("id", simpleBaseData.getIds());

        // Display values are sent in every case except desktop with setCommonF7Value, where the id
        // list is also sent as the value. For example, isMob false with clientMethodName
        // setCommonF7Value sends value equal to id, while isMob true with the same method sends
        // the display values.
        if (isMob || !"setCommonF7Value".equals(clientMethodName)) {
            clientMeta.put("value", simpleBaseData.getValues());
        } else {
            clientMeta.put("value", simpleBaseData.getIds());
        }

        viewProxy.invokeControlMethod(key, clientMethodName, clientMeta);
    }

    /**
     * 该方法暂不支持带替换符的字段的显示，例如多语言VARCHAR型，该方法中获取到的为键值，如果想为显示名 需要重新加载一遍该属性的名字
     *
     * @param property
     * @param values
     * @param entry
     */
    private static void setPropertyValue(IDataEntityProperty property, List<Object> values, DynamicObject entry) {
        // A null value is added as an empty text, so values keeps pairing with ids by index.
        Object value = property.getValue(entry);
        values.add(value == null ? "" : value.toString());
    }

    /**
     * 前端预留返回单据
     *
     * @param key
     * @param fieldKey
     * @param fieldName
     * @param entityType
     * @param rows
     * @param formView
     * @param clientType
     * @param rowIndex
     * @param clientMethodName
     */
    public static void sendRefBillSetValueAction(String key, String fieldKey,
                                                 String fieldName, BillEntityType entityType,
                                                 ListSelectedRowCollection rows, IFormView formView, int clientType,
                                                 int rowIndex, String clientMethodName) {
        IClientViewProxy viewProxy = formView.getService(IClientViewProxy.class);
        List<Object> pkValues = new ArrayList<>();
        // A null or empty selection leaves pkValues empty, so an empty array is passed to the
        // batch load.
        if (rows != null && !rows.isEmpty()) {
            for (ListSelectedRow row : rows) {
                pkValues.add(row.getPrimaryKeyValue());
            }
        }
        // Rows are loaded as reference data of the bill type, keyed by primary key.
        Map<Object, DynamicObject> mapObjects = formView.getModel().loadReferenceDataBatch(entityType, pkValues.toArray(new Object[0]));
        List<String> ids = new ArrayList<>(10);
        // Both ids and values are built by iterating the same unchanged map, so position n in each
        // list refers to the same bill.
        for (DynamicObject entry : mapObjects.values()) {
            ids.add(entry.getPkValue().toString());
        }
        // The value shown comes from the field named by fieldKey; when the bill type has no such
        // field, the bill number property is used instead.
        IDataEntityProperty property = entityType.findProperty(fieldKey);
        if (property == null) {
            property = entityType.getProperty(entityType.getBillNo());
        }
        List<Object> values = new ArrayList<>();
        // If neither property exists, values stays empty while ids is still filled.
        if (property != null) {
            for (DynamicObject entry : mapObjects.values()) {
                setPropertyValue(property, values, entry);
            }
        }
        Map<String, Object> clientMeta = new HashMap<String, Object>();
        clientMeta.put("fieldName", fieldName);
        clientMeta.put("clientType", clientType);
        clientMeta.put("rowIndex", rowIndex);
        if (values != null) {
            clientMeta.put("value", values);
        }
        if (ids != null) {
            clientMeta.put("id", ids);
        }
        viewProxy.invokeControlMethod(key, clientMethodName, clientMeta);
    }

    /**
     * 基础资料类页面返回参数 通用方法
     * @param key
     * @param fieldName
     * @param formView
     * @param clientType
     * @param rowIndex
     * @param clientMethodName
     * @param ids
     * @param values
     */
    public static void sendBaseDataSetValueAction(String key, String fieldName, IFormView formView,
                                                  int clientType, int rowIndex, String clientMethodName, List<String> ids, List<Object> values) {
        // The caller's lists are sent as given, with no loading or checking, and value and id are
        // put even when null.
        IClientViewProxy viewProxy = formView.getService(IClientViewProxy.class);
        Map<String, Object> clientMeta = new HashMap<String, Object>();
        clientMeta.put("fieldName", fieldName);
        clientMeta.put("clientType", clientType);
        clientMeta.put("rowIndex", rowIndex);
        clientMeta.put("value", values);
        clientMeta.put("id", ids);
        viewProxy.invokeControlMethod(key, clientMethodName, clientMeta);
    }

}
