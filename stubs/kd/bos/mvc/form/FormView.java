// Stand-in for the host's form view (the form runtime is not rebuilt): holds its show parameter, data model and the
// services it hands out (client view proxy, page cache, plugin proxy from the start); records what it was asked to show.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.plugin.FormViewPluginProxy;

public class FormView implements IFormView {
    private final Map<Class<?>, Object> services = new HashMap<>();
    private IDataModel model;
    private final String pageId = UUID.randomUUID().toString().replace("-", "");
    private FormShowParameter formShowParameter = new FormShowParameter();
    private final List<String> confirmMessages = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<OperationResult> shownResults = new ArrayList<>();

    public FormView() {
        addService(IClientViewProxy.class, new ClientViewProxy());
        addService(IPageCache.class, new PageCache());
        addService(FormViewPluginProxy.class, new FormViewPluginProxy());
    }

    public <T> T getService(Class<T> serviceType) {
        return serviceType.cast(services.get(serviceType));
    }

    public <T> void addService(Class<T> serviceType, T service) {
        services.put(serviceType, service);
    }

    public IDataModel getModel() {
        return model;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public void setFormShowParameter(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public String getPageId() {
        return pageId;
    }

    /**
     * Only the message is kept: options, confirm type and callback are ignored, so no dialog
     * appears and the callback never runs, unlike the platform's view, which asks the user and
     * passes the answer to the callback.
     */
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes confirmTypes,
            ConfirmCallBackListener callBack) {
        confirmMessages.add(msg);
    }

    /**
     * Only recorded in shownForms; no form opens.
     */
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public void showOperationResult(OperationResult result) {
        shownResults.add(result);
    }

    public List<String> getConfirmMessages() {
        return confirmMessages;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<OperationResult> getShownResults() {
        return shownResults;
    }
}
