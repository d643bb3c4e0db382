/*
 * A spreadsheet container that turns client requests into plugin callbacks. Each request method
 * first stores the posted payload as a fresh SpreadPostDataInfo in postData, wraps it in a
 * SpreadEvent, and hands a callback to addSpreadActionMethod. That method calls the view's
 * ISpreadAction service and then each action registered through addSpreadAction, in insertion
 * order. postBack also replaces postData, with selection data, and getPostDataInfo exposes
 * whatever was stored last.
 */
package kd.bos.form.spread;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.form.container.Container;
import kd.bos.form.spread.event.ISpreadAction;
import kd.bos.form.spread.event.SpreadEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSObject;
import kd.bos.util.CollectionUtils;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class Spread extends Container {
    private static Log log = LogFactory.getLog(Spread.class);
    private SpreadPostDataInfo postData;
    /**
     * Extra handlers called after the view service; the list only grows, duplicates are kept, and
     * each registration receives every event.
     */
    private List<ISpreadAction> spreadActions = new ArrayList<>(4);

    public void addSpreadAction(ISpreadAction spreadAction) {
        spreadActions.add(spreadAction);
    }

    @SdkInternal
    public void deleteRows(List<Integer> postDatas) {
        packInvokeListParams(postDatas);
        SpreadEvent eventArgs = new SpreadEvent(this, postData);
        addSpreadActionMethod(spreadAction -> spreadAction.deleteRows(eventArgs));
    }

    @SdkInternal
    public void deleteColumns(List<Integer> postDatas) {
        packInvokeListParams(postDatas);
        SpreadEvent eventArgs = new SpreadEvent(this, postData);
        addSpreadActionMethod(spreadAction -> spreadAction.deleteColumns(eventArgs));
    }

    @SdkInternal
    public void addRows(List<Integer> postDatas) {
        packInvokeListParams(postDatas);
        SpreadEvent eventArgs = new SpreadEvent(this, postData);
        addSpreadActionMethod(spreadAction -> spreadAction.addRows(eventArgs));
    }

    @SdkInternal
    public void addColumns(List<Integer> postDatas) {
        packInvokeListParams(postDatas);
        SpreadEvent eventArgs = new SpreadEvent(this, postData);
        addSpreadActionMethod(spreadAction -> spreadAction.addColumns(eventArgs));
    }

    @SdkInternal
    public void entryRowClick(int arg) {
        SpreadEvent eventArgs = new SpreadEvent(this, postData);
        addSpreadActionMethod(spreadAction -> spreadAction.selectedSpread(eventArgs));
    }

    @SdkInternal
    public void askExecute(LinkedHashMap<String, Object> postDatas) {
        packInvokeParams(postDatas);
        SpreadEvent eventArgs = new SpreadEvent(this, postData);
        addSpreadActionMethod(spreadAction -> spreadAction.askExecute(eventArgs));
    }

    @SdkInternal
    public void cellIsLocked(LinkedHashMap<String, Object> postDatas) {
        packInvokeParams(postDatas);
        SpreadEvent eventArgs = new SpreadEvent(this, postData);
        addSpreadActionMethod(spreadAction -> spreadAction.cellIsLocked(eventArgs));
    }

    @SdkInternal
    public void f7Click(LinkedHashMap<String, Object> postDatas) {
        packInvokeParams(postDatas);
        SpreadEvent eventArgs = new SpreadEvent(this, postData);
        addSpreadActionMethod(spreadAction -> spreadAction.f7Click(eventArgs));
    }

    @SdkInternal
    public void showFormulaPanel(LinkedHashMap<String, Object> postDatas) {
        packInvokeParams(postDatas);
        SpreadEvent eventArgs = new SpreadEvent(this, postData);
        addSpreadActionMethod(spreadAction -> spreadAction.showFormulaPanel(eventArgs));
    }

    @SdkInternal
    public void updateFormula(LinkedHashMap<String, Object> postDatas) {
        packInvokeParams(postDatas);
        SpreadEvent eventArgs = new SpreadEvent(this, postData);
        addSpreadActionMethod(spreadAction -> spreadAction.updateFormula(eventArgs));
    }

    @SdkInternal
    public void getLookupData(LinkedHashMap<String, Object> postDatas) {
        packInvokeParams(postDatas);
        SpreadEvent eventArgs = new SpreadEvent(this, postData);
        addSpreadActionMethod(spreadAction -> spreadAction.getLookupData(eventArgs));
    }

    @SdkInternal
    public void setItemByIdFromClient(List<Object> postDatas) {
        postData = new SpreadPostDataInfo();
        LinkedHashMap<String, Object> invokeParams = new LinkedHashMap<>();
        invokeParams.put("id", postDatas.get(0));
        invokeParams.put("number", postDatas.get(1));
        invokeParams.put("name", postDatas.get(2));
        invokeParams.put("r", postDatas.get(3));
        invokeParams.put("c", postDatas.get(4));
        postData.setInvokeParams(invokeParams);
        SpreadEvent eventArgs = new SpreadEvent(this, postData);
        addSpreadActionMethod(spreadAction -> spreadAction.setItemByIdFromClient(eventArgs));
    }

    @SdkInternal
    public void updateValue(LinkedHashMap<String, Object> postDatas) {
        postData = new SpreadPostDataInfo();
        postData.setValues(postDatas);
        SpreadEvent eventArgs = new SpreadEvent(this, postData);
        addSpreadActionMethod(spreadAction -> spreadAction.updateCellValue(eventArgs));
    }

    @SdkInternal
    public void invokeAction(LinkedHashMap<String, Object> postDatas) {
        packInvokeParams(postDatas);
        SpreadEvent eventArgs = new SpreadEvent(this, postData);
        addSpreadActionMethod(spreadAction -> spreadAction.invokePluginMethod(eventArgs));
    }

    private void packInvokeParams(LinkedHashMap<String, Object> postDatas) {
        postData = new SpreadPostDataInfo();
        postData.setInvokeParams(postDatas);
    }

    private void packInvokeListParams(List<?> postDatas) {
        postData = new SpreadPostDataInfo();
        postData.setInvokeListParams(postDatas);
    }

    private ISpreadAction getActionService() {
        // When the view has no ISpreadAction service, a new SpreadActionAdapter built with null is
        // used, so there is always a first handler to call.
        return getView().getService(ISpreadAction.class) == null ? new SpreadActionAdapter(null) : getView().getService(ISpreadAction.class);
    }

    @Override
    @SdkInternal
    public void postBack(Object value) {
        // The parent's handling runs first. The cast requires value to be a Map or null, and null
        // produces an info object holding only defaults.
        super.postBack(value);
        postData = SpreadPostDataInfo.postBack((Map<String, Object>) value);
    }

    public SpreadPostDataInfo getPostDataInfo() {
        return postData;
    }

    @SdkInternal
    public void printClick() {
    }

    @SdkInternal
    public void cellFormatIconClick() {
    }


    /**
     * The view service is always invoked before the registered actions. An exception that is not
     * caught propagates out of invokeSpreadActionMethod, so it stops the remaining handlers for
     * that event.
     */
    private void addSpreadActionMethod(Consumer<ISpreadAction> spreadActionConsumer) {
        invokeSpreadActionMethod(spreadActionConsumer, this.getActionService());
        if (CollectionUtils.isNotEmpty(this.spreadActions)) {
            for (ISpreadAction spreadAction : this.spreadActions) {
                this.invokeSpreadActionMethod(spreadActionConsumer, spreadAction);
            }
        }
    }

    private void invokeSpreadActionMethod(Consumer<ISpreadAction> spreadActionConsumer, ISpreadAction spreadAction) {
        // Exceptions that SpreadExceptionCheck marks as catchable are logged and dispatch
        // continues; any other exception is rethrown unchanged.
        try {
            spreadActionConsumer.accept(spreadAction);
        } catch (Exception e) {
            if (SpreadExceptionCheck.isNeedCatchException(e)) {
                log.error("调用插件方法异常", e);
            } else {
                throw e;
            }
        }
    }
}
