package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

/**
 * A form view as the module sees it: the host's view implements it.
 */
public interface IFormView {
    <T> T getService(Class<T> serviceType);

    IDataModel getModel();
}
