package kd.bos.form.operate;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;

/**
 * Reads the bill number and main org of the records an operation ran on. The fields come from
 * the entity type of the view's form (a list: of its bill form).
 */
public class OpFieldValueReader {
    private final IFormView view;
    private final MainEntityType entityType;

    private OpFieldValueReader(IFormView view, MainEntityType entityType) {
        this.view = view;
        this.entityType = entityType;
    }

    public static OpFieldValueReader get(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        String formId = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId()
                : parameter.getFormId();
        return new OpFieldValueReader(view, EntityMetadataCache.getDataEntityType(formId));
    }

    /** Null when the entity has no bill-number field or the record is not found. */
    public String getBillNo(Object pkValue) {
        String field = entityType instanceof BillEntityType ? ((BillEntityType) entityType).getBillNo() : null;
        Object value = read(field, pkValue);
        return value == null ? null : value.toString();
    }

    /** Null when the entity has no main org or the record or its org is not found. */
    public Long getMainOrg(Object pkValue) {
        Object org = read(entityType == null ? null : entityType.getMainOrg(), pkValue);
        return org instanceof DynamicObject ? (Long) ((DynamicObject) org).getPkValue() : null;
    }

    /** The field's value in the view's own record (pk null) or in the record read by pk. */
    private Object read(String field, Object pkValue) {
        if (field == null) {
            return null;
        }
        DynamicObject record;
        if (pkValue == null) {
            record = view.getModel() == null ? null : view.getModel().getDataEntity();
        } else {
            record = BusinessDataReader.loadFromCache(new Object[] {pkValue}, entityType).values().stream()
                    .findFirst().orElse(null);
        }
        return record == null ? null : record.get(field);
    }
}
