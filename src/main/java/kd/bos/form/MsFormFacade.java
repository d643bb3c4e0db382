package kd.bos.form;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.facade.FacadeResult;
import kd.bos.form.operate.FormOperate;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

/**
 * The hooks where another app's service could take an operation over, and the operation's
 * function right. No such service is registered in this module, so the three hooks give null and
 * the operation runs on.
 */
public class MsFormFacade {
    public FacadeResult beforeInvokeOperation(OperationResult opResult, FormOperate op) {
        return null;
    }

    public FacadeResult beforeAfterInvokeOperation(OperationResult opResult, FormOperate op) {
        return null;
    }

    public FacadeResult afterInvokeOperation(OperationResult opResult, FormOperate op) {
        return null;
    }

    /**
     * 1 when the current user holds the permission item (a blank item always passes) on the main
     * org (null: 0) of the permission entity, in the form's check-right app. On denial the result
     * gets a fatal "permission" error.
     */
    public int hasRight(String permissionItemId, OperationResult result, String permissionEntityId, Long mainOrgId,
            FormOperate op) {
        if (StringUtils.isBlank(permissionItemId)) {
            return 1;
        }
        String appNumber = op.getView().getFormShowParameter().getCheckRightAppId();
        String appId = StringUtils.isBlank(appNumber) ? null : AppMetadataCache.getAppInfo(appNumber).getId();
        int ret = ServiceFactory.getService(PermissionService.class).checkPermission(
                Long.parseLong(RequestContext.get().getUserId()), "DIM_ORG", mainOrgId == null ? 0 : mainOrgId,
                appId, permissionEntityId, permissionItemId);
        if (ret != 1) {
            String msg = ResManager.loadKDString("No right to %s.", "MsFormFacade_0", "bos-form-metadata",
                    op.getOperateName());
            ValidateResult validateResult = new ValidateResult();
            validateResult.addErrorInfo(new ValidationErrorInfo("", "", 0, 0, "001", "", msg, ErrorLevel.FatalError));
            result.setSuccess(false);
            result.getValidateResult().addValidateError("permission", validateResult);
        }
        return ret;
    }
}
