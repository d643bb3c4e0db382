/*
 * Decides whether organisation records shown through a basedata property must be reloaded to
 * display a long number or full name. It keeps the reload state on that BasedataProp: the reload
 * flag, the organisation data, the function id and the view number. preLoadOrgData runs the check,
 * records the result and, when it is true, loads the single organisation by its id. resetOrgDatas
 * sets all four values back to empty.
 */
package kd.bos.form;

import com.tongtech.backport.java.util.Collections;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.orm.query.QFilter;

/**
 * 当重新加载组织数据时，需要在BasedataProp中设置如下属性值： 
 * setViewNumber：业务视图的number
 * setOrgFuncId：加载组织的职能id，orgFuncId不同，组织数据也不同。
 *               未设置职能时，bos_org取15（查询所有机构），bos_adminorg取01（查询行政组织）。
 * setOrgDatas：重新加载组织数据

 */
public class OrgFullNameService {

    /**
     * Property whose organisation state every method reads and writes.
     */
    private BasedataProp basedataProp;

    private static final String LONG_NUMBER = "longnumber";
    private static final String FULL_NAME = "fullname";


    public OrgFullNameService(BasedataProp basedataProp) {
        this.basedataProp = basedataProp;
    }

    /**
     * 预加载组织数据
     *
     * @param v
     * @param displayProp
     */
    public void preLoadOrgData(Object v, String displayProp) {
        //是否需要重新加载组织数据
        boolean isNeedReLoad = isNeedReLoadOrgData(v, displayProp);
        //设置重新加载标识
        basedataProp.setNeedReLoad(isNeedReLoad);
        if (isNeedReLoad) {
            // The cast holds because the check returns true only after confirming that v is a
            // DynamicObject.
            DynamicObject orgObj = (DynamicObject) v;
            //重新加载组织数据
            reLoadOrgData(Collections.singletonList(orgObj.getLong("id")));
        }
    }

    /**
     * 重置组织数据
     */
    public void resetOrgDatas() {
        basedataProp.setOrgDatas(new HashMap<>());
        basedataProp.setNeedReLoad(false);
        basedataProp.setViewNumber("");
        basedataProp.setOrgFuncId("");
    }

    /**
     * 重新加载组织数据
     *
     * @param ids
     */
    public void reLoadOrgData(List<Long> ids) {
        // Always queries bos_org for id, full name, long number and view fields, and replaces any
        // earlier organisation data on the property with the result.
        List<String> selectFields = Arrays.asList("id", "fullname", "longnumber", "view.id", "view.number", "view.treetype", "view.isdefault");
        QFilter[] filters = new QFilter[]{new QFilter("id", "in", ids)};
        DynamicObjectType dt = EntityMetadataCache.getSubDataEntityType("bos_org", selectFields);
        basedataProp.setOrgDatas(BusinessDataReader.loadFromCache(dt, filters));
    }

    /**
     * 是否需要重新加载组织数据。主要判断照以下条件：
     * 1.基础资料已经设置了是否显示全路径，没有设置则false；
     * 2.组织数据包含业务视图属性，并获取了视图number；
     * 3.属性名和基础资料的属性类别；
     */
    public boolean isNeedReLoadOrgData(Object v, String displayProp) {
        // Only display expressions that mention longnumber or fullname, in any case, go further.
        // For example, name returns false while org.fullname continues.
        if (!(LONG_NUMBER.equalsIgnoreCase(displayProp) || FULL_NAME.equalsIgnoreCase(displayProp)
                || displayProp.toLowerCase().contains(LONG_NUMBER) || displayProp.toLowerCase().contains(FULL_NAME))) {
            return false;
        }
        BasedataEntityType dt = null;
        // The value's own entity type is preferred when it is basedata; otherwise the property's
        // referenced type is used.
        if (v instanceof DynamicObject && ((DynamicObject) v).getDataEntityType() instanceof BasedataEntityType){
            dt = (BasedataEntityType) ((DynamicObject) v).getDataEntityType();
        } else {
            dt = (BasedataEntityType) basedataProp.getComplexType();
        }
        //不是组织下的基础资料类型
        if (!isOrgType(dt.getName())) {
            return false;
        }
        // A blank function id defaults to 15 for bos_org and 01 for bos_adminorg. The result is
        // stored on the property before any later return, even when the answer is false.
        String orgFunc = basedataProp.getOrgFunc();
        if (StringUtils.isBlank(orgFunc)) {
            if ("bos_org".equals(basedataProp.getBaseEntityId())) {
                orgFunc = "15";
            } else if ("bos_adminorg".equals(basedataProp.getBaseEntityId())) {
                orgFunc = "01";
            }
        }
        basedataProp.setOrgFuncId(orgFunc);
        boolean isContainsView = false;
        if (basedataProp instanceof OrgProp) {
            OrgProp orgProp = (OrgProp) basedataProp;
            isContainsView = orgProp.getOrgViewScheme() != null;
        }
        if (isContainsView) {
            basedataProp.setViewNumber((((OrgProp) basedataProp).getOrgViewScheme()).getNumber());
        }
        // The function id and view number are already set at this point, so a value that is not a
        // DynamicObject still updates them while returning false.
        if (!(v instanceof DynamicObject)) {
            return false;
        }
        boolean containsLongNumber = true;
        boolean containsFullName = true;

        if (!displayProp.toLowerCase().contains(LONG_NUMBER)) {
            containsLongNumber = false;
        }
        if (!displayProp.toLowerCase().contains(FULL_NAME)) {
            containsFullName = false;
        }

        // A longnumber or fullname that the expression asks for but the loaded type lacks always
        // forces a reload.
        if (containsLongNumber && dt.findProperty(LONG_NUMBER) == null) {
            return true;
        }
        if (containsFullName && dt.findProperty(FULL_NAME) == null) {
            return true;
        }

        // 表达式的属性名找不到，肯定需要重新加载
        // 返回true有容错处理，不影响其它代码（查询动态参数）和原逻辑
        IDataEntityProperty viewProp = dt.findProperty("view");
        if (viewProp == null) {
            return true;
        }
        //获取属性基础资料的动态类型。基础资料的默认业务属性为view，界面支持了，就不用重新加载
        IDataEntityType viewType = ((BasedataProp) viewProp).getComplexType();
        if (viewType == null) {
            return false;
        }
        // When the view type has number, isdefault and treetype, no reload is needed. For example,
        // function id 02 with a view type missing treetype and no view scheme falls through to the
        // final return and reloads.
        if (viewType.getProperties().containsKey("number") && viewType.getProperties().containsKey("isdefault") && viewType.getProperties().containsKey("treetype")) {
            return false;
        }
        //基础资料属性上设置了业务属性，需要视图number来区分
        if (isContainsView) {
            return false;
        }
        //查询所有组织和行政组织这2个职能和职能分类，所有职能分类的number都不同的，不需要考虑
        if ("01".equals(orgFunc) || "15".equals(orgFunc)) {
            return false;
        }
        //保守判断：除行政组织和所有组织外的职能，都需要重新加载组织数据，而设置的业务属性和业务视图不一致，也需要重新加载
        return true;
    }

    /**
     * 判断这个元数据是不是组织下的类型
     *
     * @param name
     * @return
     */
    private boolean isOrgType(String name) {
        // Only bos_org and bos_adminorg count as organisation types, matched exactly.
        if (!StringUtils.equals("bos_org", name) && !StringUtils.equals("bos_adminorg", name)) {
            return false;
        }
        return true;
    }
}
