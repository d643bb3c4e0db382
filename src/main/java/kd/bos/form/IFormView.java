package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

/**
 * A form view as the module sees it: the host's view implements it.
 */
public interface IFormView {
    <T> T getService(Class<T> serviceType);

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    String getPageId();

    void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener callBack);

    void showForm(FormShowParameter parameter);

    void showOperationResult(OperationResult result);
}
