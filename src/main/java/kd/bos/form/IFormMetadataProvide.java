/*
 * Declares the lookups of a form's runtime metadata by form id, one per part of the stored
 * document; FormMetadataProvide implements each by reading and caching the form's metadata row.
 */
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.IOperate;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;

/**
 * Source of forms' runtime metadata, used by FormMetadataCache.
 */
public interface IFormMetadataProvide {
    FormConfig getFormConfig(String formId);

    FormRoot getRootControl(String formId);

    List<String> getHeadDecimalFields(String formId);

    List<String> getHeadDateTimeFields(String formId);

    <T extends Control> T getControl(String formId, String key);

    BinderMap getBinderMap(String formId);

    Map<String, List<AbstractRule>> getAllEntityRules(String formId);

    /**
     * Keyed by entity id and operation key; the operation comes from the entity's op meta, not the
     * form document.
     */
    IOperate getFormOperation(String entityId, String operationKey);

    AbstractOperateWebApi getFormOperationApi(String entityId, String opNumber);

    String getFormPluginScripts(String formId, String key);

    Map<String, Object> getMobFilterMeta(String formId);

    Map<String, Object> getMobListMeta(String formId);

    Map<String, Object> getListMeta(String formId);

    Map<String, Object> getFilterMeta(String formId);

    Map<String, Object> getListToolBar(String formId);

    /**
     * Takes the bill form's id rather than a list form's.
     */
    Object getListQingView(String billFormId);

    FormConfig getListFormConfig(String formId);

    FormConfig getMobListFormConfig(String formId);
}
