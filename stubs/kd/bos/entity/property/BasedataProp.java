// Stand-in for the platform's basedata property: the target entity and type, plus the org reload state
// the org full-name service writes on it.
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

public class BasedataProp extends FieldProp {
    private String baseEntityId;
    private DynamicObjectType complexType;
    private String orgFunc;
    private boolean needReLoad;
    private Map<Object, DynamicObject> orgDatas;
    private String viewNumber;
    private String orgFuncId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The type of the values; the whole target entity type unless one was set. */
    public DynamicObjectType getComplexType() {
        if (complexType == null) {
            complexType = EntityMetadataCache.getDataEntityType(baseEntityId);
        }
        return complexType;
    }

    public void setComplexType(DynamicObjectType complexType) {
        this.complexType = complexType;
    }

    public String getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }

    public boolean isNeedReLoad() {
        return needReLoad;
    }

    public void setNeedReLoad(boolean needReLoad) {
        this.needReLoad = needReLoad;
    }

    public Map<Object, DynamicObject> getOrgDatas() {
        return orgDatas;
    }

    public void setOrgDatas(Map<Object, DynamicObject> orgDatas) {
        this.orgDatas = orgDatas;
    }

    public String getViewNumber() {
        return viewNumber;
    }

    public void setViewNumber(String viewNumber) {
        this.viewNumber = viewNumber;
    }

    public String getOrgFuncId() {
        return orgFuncId;
    }

    public void setOrgFuncId(String orgFuncId) {
        this.orgFuncId = orgFuncId;
    }
}
