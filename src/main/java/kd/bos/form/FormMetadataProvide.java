/*
 * Loads a form's runtime metadata from the t_meta_form row that matches its lower-cased number on
 * the meta route. It parses the fdata JSON into one FormMeta and takes the app id from fappid.
 * getFormMeta caches each parsed document, so the first call for a form queries the database and
 * later calls through any getter reuse the same object. Most getters return one field of that
 * document. getControl searches the root control's items, and getFormOperation builds an operation
 * from entity op meta instead.
 */
package kd.bos.form;

import java.io.UncheckedIOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.TypesContainer;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.IOperate;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;

/**
 * Reads a form's runtime metadata from t_meta_form on the meta route: its app id and one JSON
 * document holding the parts the getters return. Each form read is cached in
 * FormMetadataLocalCache under (app group "", number).
 */
public class FormMetadataProvide implements IFormMetadataProvide {
    /**
     * Fills private fields directly and skips JSON properties that FormMeta lacks, so extra keys
     * in fdata don't fail the read.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** One form's runtime metadata document. */
    static class FormMeta {
        /**
         * Starts non-null so read can set the app id even when the JSON has no formConfig.
         */
        FormConfig formConfig = new FormConfig();
        FormRoot rootControl;
        BinderMap binderMap;
        Map<String, List<AbstractRule>> entityRules;
        List<String> headDecimalFields;
        List<String> headDateTimeFields;
        /**
         * Empty rather than null, so getFormOperationApi and getFormPluginScripts give null for a
         * missing entry when the document omits these maps.
         */
        Map<String, AbstractOperateWebApi> operationApis = Collections.emptyMap();
        Map<String, String> pluginScripts = Collections.emptyMap();
        Map<String, Object> mobFilterMeta;
        Map<String, Object> mobListMeta;
        Map<String, Object> listMeta;
        Map<String, Object> filterMeta;
        Map<String, Object> listToolBar;
        Object listQingView;
        FormConfig listFormConfig;
        FormConfig mobListFormConfig;
    }

    protected FormMeta getFormMeta(String formId) {
        // Both the cache key and the query use the lower-cased number, so "EXM_BILL" and
        // "exm_bill" share one cache entry.
        String number = formId.toLowerCase();
        FormMeta meta = FormMetadataLocalCache.get("", number);
        if (meta == null) {
            meta = DB.query(DBRoute.meta, "select fappid, fdata from t_meta_form where fnumber = ?",
                    new SqlParameter[] {new SqlParameter(":fnumber", Types.VARCHAR, number)},
                    rs -> rs.next() ? read(rs) : null);
            if (meta == null) {
                // A missing form is not cached, so each call for it queries again.
                throw new KDException(BosErrorCode.metaNotFound, "form metadata not found: " + formId);
            }
            FormMetadataLocalCache.put("", number, meta);
        }
        return meta;
    }

    /**
     * Parse errors surface as UncheckedIOException; the app id from fappid replaces any appId in
     * the JSON.
     */
    private static FormMeta read(ResultSet rs) throws SQLException {
        FormMeta meta;
        try {
            meta = MAPPER.readValue(rs.getString("fdata"), FormMeta.class);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
        meta.formConfig.setAppId(rs.getString("fappid"));
        return meta;
    }

    public FormConfig getFormConfig(String formId) {
        return getFormMeta(formId).formConfig;
    }

    public FormRoot getRootControl(String formId) {
        return getFormMeta(formId).rootControl;
    }

    public List<String> getHeadDecimalFields(String formId) {
        return getFormMeta(formId).headDecimalFields;
    }

    public List<String> getHeadDateTimeFields(String formId) {
        return getFormMeta(formId).headDateTimeFields;
    }

    /**
     * Searches only the root's direct items, ignoring key case; null when the form has no root or
     * no item matches.
     */
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String formId, String key) {
        FormRoot root = getRootControl(formId);
        if (root == null) {
            return null;
        }
        for (Control control : root.getItems()) {
            if (control.getKey().equalsIgnoreCase(key)) {
                return (T) control;
            }
        }
        return null;
    }

    public BinderMap getBinderMap(String formId) {
        return getFormMeta(formId).binderMap;
    }

    public Map<String, List<AbstractRule>> getAllEntityRules(String formId) {
        return getFormMeta(formId).entityRules;
    }

    /** Creates the operation class that the entity's op meta names under "class", initialized with that meta. */
    public IOperate getFormOperation(String entityId, String operationKey) {
        // The op meta supplies the class name under "class"; initialize then reads its key, name
        // and entityId when the class extends AbstractOperate.
        Map<String, Object> opMeta = EntityMetadataCache.getDataEntityOperate(entityId, operationKey);
        IOperate operate = (IOperate) TypesContainer.createInstance((String) opMeta.get("class"));
        operate.initialize(opMeta);
        return operate;
    }

    public AbstractOperateWebApi getFormOperationApi(String entityId, String opNumber) {
        // The entity id is used as the form id; an unknown opNumber gives null.
        return getFormMeta(entityId).operationApis.get(opNumber);
    }

    public String getFormPluginScripts(String formId, String key) {
        // Null when no script is stored under key.
        return getFormMeta(formId).pluginScripts.get(key);
    }

    public Map<String, Object> getMobFilterMeta(String formId) {
        return getFormMeta(formId).mobFilterMeta;
    }

    public Map<String, Object> getMobListMeta(String formId) {
        return getFormMeta(formId).mobListMeta;
    }

    public Map<String, Object> getListMeta(String formId) {
        return getFormMeta(formId).listMeta;
    }

    public Map<String, Object> getFilterMeta(String formId) {
        return getFormMeta(formId).filterMeta;
    }

    public Map<String, Object> getListToolBar(String formId) {
        return getFormMeta(formId).listToolBar;
    }

    public Object getListQingView(String billFormId) {
        return getFormMeta(billFormId).listQingView;
    }

    public FormConfig getListFormConfig(String formId) {
        return getFormMeta(formId).listFormConfig;
    }

    public FormConfig getMobListFormConfig(String formId) {
        return getFormMeta(formId).mobListFormConfig;
    }
}
