/*
 * Serves form runtime metadata through one shared provider, which getFormMetadataProvide builds on
 * first use and setFormMetadataProvide can replace. Most static methods forward to that provider,
 * some after lower-casing the ids. getFormConfig adds a step for forms whose app id is listed in
 * bampMoveAppList: it asks MetadataService to rebuild the form's runtime metadata and then loads
 * the config again. getFormAppId builds on getFormConfig and, during a gray upgrade, falls back to
 * the gray metadata record when the form is not found. getEntityTypeTree turns an entity type into
 * a TreeNode tree of its properties.
 */
package kd.bos.form;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.gray.MetaGrayInfo;
import kd.bos.entity.operate.IOperate;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.instance.AppGroup;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metagray.MetaGrayService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.sharemeta.ShareMetaUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 表单缓存类
 *
 */
@SdkPublic
public class FormMetadataCache {

    /**
     * Provider shared by every static call in this class. It is null until the first
     * getFormMetadataProvide or setFormMetadataProvide call, and any later set replaces it for all
     * callers.
     */
    private static IFormMetadataProvide provide;
    private static Log log = LogFactory.getLog(FormMetadataCache.class);

    /**
     * 系统应用升级BAMP注册类，需要重建元数据
     */
    private static Set<String> bampMoveAppList = new HashSet<String>(7);

    /**
     * Resolved once when the class loads and used only by rebuildBAMPMetadata.
     */
    private static MetadataService metadataService = ServiceFactory.getService(MetadataService.class);
    static {

        // App ids whose forms getFormConfig rebuilds before returning them; isBAMPMoveApp matches
        // these as exact, case-sensitive strings.
        bampMoveAppList.add("base");
        bampMoveAppList.add("cts");
        bampMoveAppList.add("secm");
        bampMoveAppList.add("customize");
        bampMoveAppList.add("open");
        // 主数据平台应用
        bampMoveAppList.add("sbd");
        bampMoveAppList.add("mpdm");
        bampMoveAppList.add("gmc");
    }

    /**
     * 获取动态表单meta 基类
     *
     * @return
     */
    @SdkInternal
    public static IFormMetadataProvide getFormMetadataProvide() {
        // Created lazily: when shared metadata is enabled, the provider class is instantiated by
        // name through TypesContainer, otherwise the local FormMetadataProvide is used. The choice
        // is kept until setFormMetadataProvide replaces it.
        if (provide == null) {
            if (ShareMetaUtil.enableShareMeta()) {
                provide = (IFormMetadataProvide) TypesContainer.createInstance(
                        "kd.bos.form.FormMetadataShareProvider");
            } else {
                provide = new FormMetadataProvide();
            }
        }
        return provide;
    }

    /***
     *  设置元数据获取实现，用于自定义元数据中心。
     */
    @SdkInternal
    public static void setFormMetadataProvide(IFormMetadataProvide pro) {
        // Replaces the shared provider for every later lookup; passing null makes the next
        // getFormMetadataProvide call build the default again.
        provide = pro;
    }

    public static String getFormAppId(String formId) {
        // Only a KDException is caught here, so other failures propagate unchanged, such as the
        // IllegalArgumentException for a null formId.
        try {
            FormConfig formConfig = getFormConfig(formId);
            return formConfig.getAppId();
        } catch (KDException e) {
            String appId = "";
            // 【支持元数据升级】t_meta_form表数据不存在，再查t_meta_graymeta表有没有
            if (e.getErrorCode().getCode().equals(BosErrorCode.metaNotFound.getCode())) {
                if (AppGroup.isGrayUpgrade()) {
                    MetaGrayService mgs = new MetaGrayService();
                    MetaGrayInfo mgi = mgs.getMetaGrayInfo(formId);
                    if (mgi != null) {
                        appId = mgi.getMainAppId();
                    }
                    log.info("traceid:{} formid:{} - getFormConfig metaNotFound, "
                        + "getMetaGrayInfo(t_meta_graymeta).appId:{}", RequestContext.get().getTraceId(), formId, appId);
                }
            }
            // If no fallback app id was found, whether blank or never attempted, the caught
            // exception is rethrown to the caller.
            if (StringUtils.isBlank(appId)) {
                throw e;
            }
            return appId;
        }
    }

    /**
     * 根据表单标识获取表单元数据
     *
     * @param formId
     * @return
     */
    public static FormConfig getFormConfig(String formId) {
        if (formId == null) {
            throw new IllegalArgumentException(" getFormConfig(String formId), formId==null");
        }
        // The provider is always queried with the lower-cased id, so callers may pass the form id
        // in any case.
        FormConfig formConfig = getFormMetadataProvide().getFormConfig(formId.toLowerCase());
        // For forms of a listed app, each call rebuilds the runtime metadata and reloads the
        // config; if the reload yields null, the config loaded first is returned. A null first
        // result skips the rebuild and is returned as null.
        if (formConfig != null && isBAMPMoveApp(formConfig.getAppId())) {
            FormConfig moveFormConfig = rebuildBAMPMetadata(formId);
            if (moveFormConfig != null) {
                formConfig = moveFormConfig;
            }
        }
        return formConfig;
    }

    /**
     * 获取表单布局容器元数据
     *
     * @param formId
     * @return
     */
    public static FormRoot getRootControl(String formId) {
        // Methods that call toLowerCase pass a normalised id; those without it hand the id to the
        // provider exactly as given.
        return getFormMetadataProvide().getRootControl(formId.toLowerCase());
    }


    /**
     * 返回单据头上所有的数字字段标识
     *
     * @param formId
     * @return
     */
    @SdkInternal
    public static List<String> getHeadDecimalFields(String formId) {
        return getFormMetadataProvide().getHeadDecimalFields(formId.toLowerCase());
    }

    /**
     * 返回单据头上所有的时间字段标识
     *
     * @param formId
     * @return
     */
    @SdkInternal
    public static List<String> getHeadDateTimeFields(String formId) {
        return getFormMetadataProvide().getHeadDateTimeFields(formId.toLowerCase());
    }

    /**
     * 根据表单标识和控件标识返回控件
     *
     * @param formId
     * @param key
     * @return
     */
    public static <T extends Control> T getControl(String formId, String key) {
        return getFormMetadataProvide().getControl(formId, key);
    }

    /**
     * 根据表单标识返回绑定元数据
     *
     * @param formId
     * @return
     */
    @SdkInternal
    public static BinderMap getBinderMap(String formId) {
        return getFormMetadataProvide().getBinderMap(formId);
    }

    /**
     * 根据表单标识返回实体规则元数据
     *
     * @param formId
     * @return
     */
    @SdkInternal
    public static Map<String, List<AbstractRule>> getAllEntityRules(String formId) {
        return getFormMetadataProvide().getAllEntityRules(formId);
    }

    /**
     * 返回表单所挂的操作元数据
     *
     * @param entityId     表单标识
     * @param operationKey 操作标识
     * @return
     */
    public static IOperate getFormOperation(String entityId, String operationKey) {
        // Both ids are lower-cased, so a null entity id or operation key throws
        // NullPointerException before the provider is reached.
        return getFormMetadataProvide().getFormOperation(entityId.toLowerCase(), operationKey.toLowerCase());
    }

    @SdkInternal
    public static AbstractOperateWebApi getFormOperationApi(String entityId, String opNumber) {
        return getFormMetadataProvide().getFormOperationApi(entityId.toLowerCase(), opNumber.toLowerCase());
    }

    @SdkInternal
    public static String getFormPluginScripts(String formId, String key) {
        return getFormMetadataProvide().getFormPluginScripts(formId, key);
    }

    /**
     * 根据移动端动态表单标识返回动态表单元数据对象
     *
     * @param formId
     * @return
     */
    public static Map<String, Object> getMobFilterMeta(String formId) {
        return getFormMetadataProvide().getMobFilterMeta(formId);
    }

    /**
     * 根据移动端动态表单标识返回动态表单元数据对象
     *
     * @param formId
     * @return
     */
    public static Map<String, Object> getMobListMeta(String formId) {

        return getFormMetadataProvide().getMobListMeta(formId);

    }

    /**
     * 根据动态表单标识返回动态表单元数据对象
     *
     * @param formId
     * @return
     */
    public static Map<String, Object> getListMeta(String formId) {
        return getFormMetadataProvide().getListMeta(formId);
    }

    /**
     * 获取动态表单的元数据对象映射
     *
     * @param formId
     * @return
     */
    public static Map<String, Object> getFilterMeta(String formId) {
        return getFormMetadataProvide().getFilterMeta(formId);
    }

    /**
     * 返回动态表单的ToolBar对象元数据
     *
     * @param formId
     * @return
     */
    @SdkInternal
    public static Map<String, Object> getListToolBar(String formId) {
        return getFormMetadataProvide().getListToolBar(formId);
    }

    /**
     * 返回列表插件情况的元数据对象
     *
     * @return
     */
    public static Object getListQingView(String billFormId) {
        return getFormMetadataProvide().getListQingView(billFormId);
    }

    /**
     * 返回动态表单对象，用于动态表单序列化方式
     *
     * @param formId
     * @return
     */
    public static FormConfig getListFormConfig(String formId) {
        return getFormMetadataProvide().getListFormConfig(formId);
    }

    /**
     * 返回移动端动态表单对象，用于动态表单序列化方式
     * @param formId
     * @return
     */
    public static FormConfig getMobListFormConfig(String formId) {
        return getFormMetadataProvide().getMobListFormConfig(formId);
    }


    /**
     * 根据动态对象类型返回树对象
     *
     * @param dt
     * @return
     */
    public static TreeNode getEntityTypeTree(EntityType dt) {
        // The root uses the entity name as its id and the default-language display name as its
        // text, falling back to the name when no display name is set.
        TreeNode root = new TreeNode();
        root.setId(dt.getName());
        if (dt.getDisplayName() != null) {
            root.setText(dt.getDisplayName().getDefaultItem());
        } else {
            root.setText(dt.getName());
        }
        addNodes(dt, root, null);
        return root;
    }

    /**
     * Adds one child to root for each property of dt, recursing into referenced and entry types,
     * and returns root. parentKey is the dotted path of the enclosing basedata property, or null
     * at the entity head and inside entries.
     */
    private static TreeNode addNodes(IDataEntityType dt, TreeNode root, String parentKey) {
        String id = null;
        for (IDataEntityProperty prop : dt.getProperties()) {
            TreeNode node = new TreeNode();
            if (StringUtils.isBlank(parentKey)) {
                id = prop.getName();
            } else {
                id = parentKey + "." + prop.getName();
            }
            // Basedata properties recurse into their referenced type, passing their own id as the
            // prefix, so two nested levels give ids such as customer.group.number.
            if (prop instanceof BasedataProp) {
                node.setId(id);
                node.setText(((BasedataProp) prop).getDisplayName().getDefaultItem());
                addNodes(((BasedataProp) prop).getComplexType(), node, id);
            } else if (prop instanceof FieldProp) {
                // A field under "customer" gets the dotted id "customer.name"; head and entry fields
                // have no parent key and keep the bare property name.
                node.setId(id);
                node.setText(((FieldProp) prop).getDisplayName().getDefaultItem());
            } else if (prop instanceof EntryProp) {
                // Entries keep their bare name and restart the path with a null prefix, so a field
                // qty inside entry entryentity gets the id qty.
                node.setId(prop.getName());
                node.setText(((EntryProp) prop).getDisplayName().getDefaultItem());
                addNodes(((EntryProp) prop).getItemType(), node, null);
            }
            // Properties of any other kind still add a child node, with no id or text set.
            root.addChild(node);
        }
        return root;
    }

    /**
     * 删除指定标识的表单缓存
     *
     * @param number
     */
    @SdkInternal
    public static void removeLocalCache(String number) {
        // Delegates with an empty app group string.
        removeLocalCache("", number);
    }

    /**
     * 删除指定标识的表单缓存
     *
     * @param number
     */
    @SdkInternal
    public static void removeLocalCache(String appGroup, String number) {
        FormMetadataLocalCache.remove(appGroup, number);
    }


    private static FormConfig rebuildBAMPMetadata(String formId) {

        // A blank id returns null, which makes getFormConfig keep the config it already loaded.
        if (StringUtils.isBlank(formId)) {
            return null;
        }
        log.info(String.format("rebuildBAMPMetadata,formId:%s", formId));
        // The rebuild runs before the reload so that the config returned comes from the rebuilt
        // runtime metadata.
        metadataService.rebuildFormRuntimeMeta(formId);
        return getFormMetadataProvide().getFormConfig(formId.toLowerCase());
    }

    private static boolean isBAMPMoveApp(String bizappId) {
        // A null app id is not found in the HashSet, so it yields false.
        if (bampMoveAppList.contains(bizappId)) {
            return true;
        }
        return false;
    }

}
