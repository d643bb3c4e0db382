/*
 * Checks FormMetadataCache against form rows written straight into t_meta_form. It covers lookups
 * of each stored part of a form's JSON, errors for null and unknown ids, how the metadata provider
 * is chosen, when cached forms are rebuilt, the app-id lookup with its gray-upgrade fallback, and
 * the tree built from an entity type. The cache's provider, system properties and the request
 * context are static state shared across tests, which is why tearDown resets them.
 */
package kd.bos.form;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.operate.IOperate;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class FormMetadataCacheTest {
    /**
     * getFormOperation is expected to return an instance of this class, initialized with the
     * operation's metadata map, which the test then reads back.
     */
    public static class TestOp implements IOperate {
        Map<String, Object> opMeta;

        public void initialize(Map<String, Object> opMeta) {
            this.opMeta = opMeta;
        }
    }

    /**
     * Clearing the provider makes the next call choose one again; the cleared properties and
     * request context would otherwise change how later tests resolve providers and app ids.
     */
    @AfterEach
    void tearDown() {
        FormMetadataCache.setFormMetadataProvide(null);
        System.clearProperty("sharemeta.enable");
        System.clearProperty("appgroup.grayupgrade");
        RequestContext.set(null);
    }

    /**
     * Upserts by fnumber, so calling it again with the same number replaces the stored JSON rather
     * than adding a row.
     */
    private static void form(String number, String appId, String data) {
        DB.update(DBRoute.meta, "merge into t_meta_form key(fnumber) values (?, ?, ?)", number, appId, data);
    }

    private static String caption(String formId) {
        return FormMetadataCache.getFormConfig(formId).getCaption().getDefaultItem();
    }

    @Test
    void lookupsReturnTheStoredParts() {
        form("fmc_form", "fmc", """
                {"formConfig": {"caption": {"zh_CN": "Form"}, "modelType": "bill"},
                 "rootControl": {"key": "fmc_form", "items": [{"key": "billno"}]}, "binderMap": {"billno": "billno"},
                 "entityRules": {"fmc_form": [{}]}, "headDecimalFields": ["qty"], "headDateTimeFields": ["date"],
                 "operationApis": {"save": {}}, "pluginScripts": {"p": "s"}, "mobFilterMeta": {"m": 1},
                 "mobListMeta": {"m": 2}, "listMeta": {"m": 3}, "filterMeta": {"m": 4}, "listToolBar": {"m": 5},
                 "listQingView": "q", "listFormConfig": {"modelType": "list"}, "mobListFormConfig": {"modelType": "mob"}}""");
        // The mixed-case id still finds the row stored as fmc_form, so form ids are expected to
        // match regardless of case; operation keys such as Save are matched the same way.
        FormConfig config = FormMetadataCache.getFormConfig("FMC_Form");
        assertEquals("fmc", config.getAppId());
        assertEquals("Form", config.getCaption().getDefaultItem());
        assertEquals("bill", config.getModelType());
        assertEquals("fmc_form", FormMetadataCache.getRootControl("fmc_form").getKey());
        assertEquals("billno", FormMetadataCache.getControl("fmc_form", "billno").getKey());
        assertEquals(List.of("qty"), FormMetadataCache.getHeadDecimalFields("fmc_form"));
        assertEquals(List.of("date"), FormMetadataCache.getHeadDateTimeFields("fmc_form"));
        assertEquals("billno", FormMetadataCache.getBinderMap("fmc_form").get("billno"));
        assertEquals(1, FormMetadataCache.getAllEntityRules("fmc_form").get("fmc_form").size());
        assertNotNull(FormMetadataCache.getFormOperationApi("fmc_form", "Save"));
        assertEquals("s", FormMetadataCache.getFormPluginScripts("fmc_form", "p"));
        assertEquals(Map.of("m", 1), FormMetadataCache.getMobFilterMeta("fmc_form"));
        assertEquals(Map.of("m", 2), FormMetadataCache.getMobListMeta("fmc_form"));
        assertEquals(Map.of("m", 3), FormMetadataCache.getListMeta("fmc_form"));
        assertEquals(Map.of("m", 4), FormMetadataCache.getFilterMeta("fmc_form"));
        assertEquals(Map.of("m", 5), FormMetadataCache.getListToolBar("fmc_form"));
        assertEquals("q", FormMetadataCache.getListQingView("fmc_form"));
        assertEquals("list", FormMetadataCache.getListFormConfig("fmc_form").getModelType());
        assertEquals("mob", FormMetadataCache.getMobListFormConfig("fmc_form").getModelType());
        // The operation is read from fmc_bill, a form this class never writes, and the stub must
        // hold the lower-case key save even though Save was requested.
        TestOp op = (TestOp) FormMetadataCache.getFormOperation("FMC_Bill", "Save");
        assertEquals("save", op.opMeta.get("key"));
        // A form whose JSON holds only formConfig: lookups of a control, an operation api and a
        // plugin script are expected to return null rather than throw.
        form("fmc_bare", "fmc", "{\"formConfig\": {\"modelType\": \"DynamicFormModel\"}}");
        assertEquals(Arrays.asList(null, null, null), Arrays.asList(FormMetadataCache.getControl("fmc_bare", "billno"),
                FormMetadataCache.getFormOperationApi("fmc_bare", "save"), FormMetadataCache.getFormPluginScripts("fmc_bare", "init")));
    }

    @Test
    void nullAndUnknownFormsFail() {
        // A null id is rejected up front, while an id with no stored row raises KDException
        // carrying the metaNotFound code.
        assertThrows(IllegalArgumentException.class, () -> FormMetadataCache.getFormConfig(null));
        KDException e = assertThrows(KDException.class, () -> FormMetadataCache.getRootControl("fmc_none"));
        assertEquals(BosErrorCode.metaNotFound.getCode(), e.getErrorCode().getCode());
    }

    @Test
    void providerIsChosenOnceAndAgainAfterNull() {
        // With sharemeta.enable unset, the default is FormMetadataProvide. Once chosen it is kept,
        // so setting the property later changes nothing until the provider is reset to null.
        IFormMetadataProvide first = FormMetadataCache.getFormMetadataProvide();
        assertEquals(FormMetadataProvide.class, first.getClass());
        System.setProperty("sharemeta.enable", "true");
        assertSame(first, FormMetadataCache.getFormMetadataProvide());
        FormMetadataCache.setFormMetadataProvide(null);
        assertEquals(FormMetadataShareProvider.class, FormMetadataCache.getFormMetadataProvide().getClass());
        // An explicitly set provider is returned as is, even while sharemeta.enable is still true.
        FormMetadataCache.setFormMetadataProvide(first);
        assertSame(first, FormMetadataCache.getFormMetadataProvide());
    }

    @Test
    void bampFormsAreRebuiltOnEveryReadOthersOnRemove() {
        // Both forms store identical JSON and differ only in app id: fmc_base belongs to app base,
        // fmc_own to fmc.
        form("fmc_base", "base", "{\"formConfig\": {\"caption\": {\"zh_CN\": \"A\"}}}");
        form("fmc_own", "fmc", "{\"formConfig\": {\"caption\": {\"zh_CN\": \"A\"}}}");
        assertEquals("A", caption("fmc_base"));
        assertEquals("A", caption("fmc_own"));
        form("fmc_base", "base", "{\"formConfig\": {\"caption\": {\"zh_CN\": \"B\"}}}");
        form("fmc_own", "fmc", "{\"formConfig\": {\"caption\": {\"zh_CN\": \"B\"}}}");
        // After both rows change, only the base-app form shows B on the next read; the other keeps
        // its cached A until removeLocalCache drops it.
        assertEquals("B", caption("fmc_base"));
        assertEquals("A", caption("fmc_own"));
        FormMetadataCache.removeLocalCache("fmc_own");
        assertEquals("B", caption("fmc_own"));
    }

    @Test
    void formAppIdFallsBackToGrayMetaOnlyDuringGrayUpgrade() {
        RequestContext.set(new RequestContext());
        form("fmc_app", "fmc", "{}");
        // fmc_gray exists only in t_meta_graymeta, so it resolves to app main only while
        // appgroup.grayupgrade is true; an id found in neither table fails either way.
        DB.update(DBRoute.meta, "merge into t_meta_graymeta key(fnumber) values ('fmc_gray', 'main')");
        assertEquals("fmc", FormMetadataCache.getFormAppId("fmc_app"));
        assertThrows(KDException.class, () -> FormMetadataCache.getFormAppId("fmc_gray"));
        System.setProperty("appgroup.grayupgrade", "true");
        assertEquals("main", FormMetadataCache.getFormAppId("fmc_gray"));
        assertThrows(KDException.class, () -> FormMetadataCache.getFormAppId("fmc_none"));
    }

    @Test
    void entityTypeTreeNestsBasedataAndEntryProperties() {
        // The root carries the entity's name and caption. A base-data property such as org gets
        // one child per sub-field, each id prefixed with the property name, and an entry's
        // properties are nested under the entry node.
        TreeNode root = FormMetadataCache.getEntityTypeTree(EntityMetadataCache.getDataEntityType("fmc_bill"));
        assertEquals("fmc_bill", root.getId());
        assertEquals("Bill", root.getText());
        List<TreeNode> nodes = root.getChildren();
        assertEquals(List.of("billno", "org", "entry"), nodes.stream().map(TreeNode::getId).toList());
        assertEquals(List.of("org.id", "org.number", "org.name", "org.fullname", "org.longnumber", "org.view"),
                nodes.get(1).getChildren().stream().map(TreeNode::getId).toList());
        TreeNode cust = nodes.get(2).getChildren().get(0);
        assertEquals("cust", cust.getId());
        assertEquals("Cust", cust.getText());
        assertEquals("cust.view", cust.getChildren().get(5).getId());
        // An entity type with a name but no caption yields a root whose text falls back to the
        // name.
        EntityType unnamed = new EntityType();
        unnamed.setName("plain");
        assertEquals("plain", FormMetadataCache.getEntityTypeTree(unnamed).getText());
    }
}
