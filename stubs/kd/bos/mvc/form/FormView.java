// Stand-in for the host's form view (the form runtime is not rebuilt): holds its data model and the services it hands out (its client view proxy from the start).
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

public class FormView implements IFormView {
    private final Map<Class<?>, Object> services = new HashMap<>();
    private IDataModel model;

    public FormView() {
        addService(IClientViewProxy.class, new ClientViewProxy());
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
}
