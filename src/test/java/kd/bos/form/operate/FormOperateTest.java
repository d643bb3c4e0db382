/*
 * Drives FormOperate through a subclass whose invokeOperation only counts runs and returns a
 * preset result, against in-memory permission and log services, a bill view and records saved once
 * for the class. Each test starts with user 7, org 9, empty grants and logs, org-dimension control
 * on tst_bill, and a fresh view with a recording plugin. The tests then check event order,
 * permission outcomes, the confirm and reason forms, log entries and the intent lock.
 */
package kd.bos.form.operate;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.function.Consumer;

import org.junit.jupiter.api.*;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.*;
import kd.bos.entity.datamodel.*;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.validate.*;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.events.*;
import kd.bos.form.plugin.*;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.*;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.*;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterReader;
import kd.bos.permission.api.*;
import kd.bos.service.ServiceFactory;

class FormOperateTest {
    /**
     * Cast to their concrete classes so tests can grant rights, set data rules, and read written
     * log batches directly.
     */
    static final PermissionServiceImpl PERM = (PermissionServiceImpl) ServiceFactory.getService(PermissionService.class);
    static final LogServiceImpl LOGS = (LogServiceImpl) ServiceFactory.getService(ILogService.class);
    /**
     * One entity type shared by all tests; setUp restores its permission control type because
     * several tests change it.
     */
    static final MainEntityType TYPE = EntityMetadataCache.getDataEntityType("tst_bill");

    /**
     * Shows whether the pipeline got as far as running the operation, and lets each test choose
     * the result it reports.
     */
    static class Op extends FormOperate {
        OperationResult result = new OperationResult();
        int runs;

        @Override
        protected OperationResult invokeOperation() {
            runs++;
            return result;
        }
    }

    final List<String> events = new ArrayList<>();
    /**
     * Called by the recording plugin from both beforeDoOperation and beforeDoCheckDataPermission;
     * tests swap it to cancel the operation or to skip the data check.
     */
    Consumer<BeforeDoOperationEventArgs> before = e -> { };
    FormView view;
    Op op;

    /**
     * Values come in name-value pairs. The saved record is returned so it can serve as a reference
     * value in another save.
     */
    static DynamicObject save(String entity, Object... values) {
        DynamicObject o = ORM.create().newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            o.set((String) values[i], values[i + 1]);
        }
        BusinessDataWriter.save(EntityMetadataCache.getDataEntityType(entity), new Object[] {o});
        return o;
    }

    @BeforeAll
    static void data() {
        String sql = "insert into t_meta_form (fnumber, fappid, fdata) values (?, ?, ?)";
        DB.update(DBRoute.meta, sql, "tst_bill", "app1id", "{\"formConfig\":{\"caption\":{\"zh_CN\":\"Bill\"},\"modelType\":\"bill\"}}");
        DB.update(DBRoute.meta, sql, "tst_mob", "app1id", "{\"formConfig\":{\"modelType\":\"mobilebill\"}}");
        DB.update(DBRoute.meta, "insert into t_meta_bizapp values (?, ?)", "app1id", "app1");
        DynamicObject org = save("bos_org", "id", 100L);
        save("tst_bill", "id", 1L, "billno", "B1", "org", org, "dept", save("bos_org", "id", 300L));
        save("tst_bill", "id", 2L, "billno", "B2", "org", save("bos_org", "id", 200L));
    }

    @BeforeEach
    void setUp() {
        RequestContext ctx = new RequestContext();
        ctx.setUserId("7");
        ctx.setOrgId(9L);
        RequestContext.set(ctx);
        PERM.clear();
        LOGS.clear();
        TYPE.setPermissionControlType(new PermissionControlType("DIM_ORG", null, null));
        view = new BillView();
        open(new BillShowParameter(), "tst_bill");
        // The model holds bill 1, so the operation works on billno B1 with org 100.
        view.setModel(new FormDataModel(BusinessDataReader.loadFromCache(new Object[] {1L}, TYPE).get(1L)));
        op = op(Map.of());
    }

    /**
     * Every call registers one more recording plugin on the view, so opening a second form on the
     * same view leaves the earlier plugin firing too.
     */
    void open(kd.bos.form.FormShowParameter p, String formId) {
        p.setFormId(formId);
        view.setFormShowParameter(p);
        view.getService(FormViewPluginProxy.class).registerPlugin(new IFormPlugin() {
            public void initializeOperateOption(InitOperateOptionEventArgs e) {
                events.add("init");
            }

            public void beforeDoOperation(BeforeDoOperationEventArgs e) {
                events.add("before");
                before.accept(e);
            }

            public void afterDoOperation(AfterDoOperationEventArgs e) {
                events.add("after");
            }

            public void beforeDoCheckDataPermission(BeforeDoCheckDataPermissionArgs e) {
                before.accept(e);
            }
        });
    }

    /**
     * Defaults describe operation audit on tst_bill guarded by item p1; keys in meta override them
     * because they are put afterwards.
     */
    Op op(Map<String, Object> meta) {
        Map<String, Object> m = new HashMap<>(Map.of("key", "audit", "name", "Audit", "entityId", "tst_bill",
                "permission", "p1"));
        m.putAll(meta);
        Op o = new Op();
        o.initialize(m);
        o.setView(view);
        return o;
    }

    /**
     * Grants user 7 item p1 on tst_bill for one dimension id, with no app id.
     */
    void grant(String dimType, long dimId) {
        PERM.grant(7L, null, "tst_bill", "p1", dimType, dimId);
    }

    /**
     * Saves record 1 of perm_olddataruleenable with the given enable flag.
     */
    static void oldDataRule(boolean on) {
        save("perm_olddataruleenable", "id", 1L, "enable_olddatarule", on);
    }

    /**
     * Asserts that the result failed with a fatal error from the permission validator, and returns
     * that error's message.
     */
    static String permissionError(OperationResult r) {
        ValidateResult v = r.getValidateResult().getValidateErrors().get(0);
        assertFalse(r.isSuccess());
        assertEquals("permission", v.getValidatorKey());
        assertEquals(ErrorLevel.FatalError, v.getAllErrorInfo().get(0).getLevel());
        return v.getAllErrorInfo().get(0).getMessage();
    }

    /**
     * One string per written batch listing each entry's status, e.g. [1, 1] for two entries with
     * status 1.
     */
    static List<String> statuses() {
        return LOGS.getBatches().stream().map(b -> b.stream().map(AppLogInfo::getStatus).toList().toString()).toList();
    }

    @Test
    void executeRunsThePipelineAndSavesReasons() throws Exception {
        grant("DIM_ORG", 0);
        // With logging and the reason prompt both on, a supplied reason variable lets the
        // operation run without opening the reason form.
        op = op(Map.of("logEnable", true, "opMessageEnable", true));
        op.getOption().setVariableValue("reason", "why");
        op.result.getSuccessPkIds().add(1L);
        assertSame(op.result, op.execute());
        // Each event fires once, in this order, around the single run.
        assertEquals(List.of("init", "before", "after"), events);
        OpLogAppInfo entry = (OpLogAppInfo) LOGS.getBatches().get(0).get(0);
        assertEquals(List.of("[1]"), statuses());
        // The log entry takes its org and keyword from bill 1 and its app id from the form row.
        assertEquals(100L, entry.getOrgID());
        assertEquals("B1", entry.getKeyWord());
        assertEquals("app1id", entry.getBizAppID());
        // The reason record may appear only after execute returns, so this polls up to 100 times
        // at 20 ms, about two seconds, before reading it.
        for (int i = 0; i < 100 && BusinessDataReader.loadFromCache("operatereason", new QFilter[0]).isEmpty(); i++) {
            Thread.sleep(20);
        }
        DynamicObject reason = BusinessDataReader.loadFromCache("operatereason", new QFilter[0]).values().iterator().next();
        assertEquals("why", reason.get("reason"));
        assertEquals("编号B1，Audit成功", reason.get("description"));
    }

    @Test
    void deniedRightShowsTheResultAndRunsNothing() {
        // Without a grant, the operation stops before invokeOperation and the failed result is
        // shown on the view.
        OperationResult r = op.execute();
        assertEquals(List.of(r), view.getShownResults());
        assertEquals("No right to Audit.", permissionError(r));
        assertEquals(0, op.runs);
    }

    @Test
    void confirmShowsOnceAndNotWhenReentered() {
        grant("DIM_ORG", 0);
        // The [] markers are removed from the localized confirm text. The second run, marked as
        // coming back from a message callback, skips the confirm and runs the operation once.
        op = op(Map.of("confirmMsg", Map.of("zh_CN", "Sure[]?")));
        op.execute();
        op.getParameter().put("sourceName", "MessageCallBackType");
        op.execute();
        assertEquals(List.of("Sure?"), view.getConfirmMessages());
        assertEquals(1, op.runs);
    }

    @Test
    void reasonFormOpensOnPcUntilAReasonIsGiven() {
        grant("DIM_ORG", 0);
        // On the PC bill form the reason form opens with the page id and operation key, and
        // nothing runs. Opening the mobile form tst_mob lets the same operation run without it.
        op = op(Map.of("opMessageEnable", true));
        op.execute();
        kd.bos.form.FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("operatereason", shown.getFormId());
        assertEquals(view.getPageId(), shown.getCustomParams().get("pageId"));
        assertEquals("audit", shown.getCustomParams().get("operateKey"));
        assertEquals(0, op.runs);
        open(new BillShowParameter(), "tst_mob");
        op.execute();
        assertEquals(1, op.runs);
    }

    @Test
    void pluginCancelAndWorkflowAssigneesStopThePipeline() {
        grant("DIM_ORG", 0);
        // Cancelling in beforeDoOperation returns the plugin's message as the result's message.
        before = e -> {
            e.setCancel(true);
            e.setCancelMessage("stop");
        };
        assertEquals("stop", op.execute().getMessage());
        before = e -> { };
        // A failed result that needs workflow assignees stops before afterDoOperation; once
        // wfAssignCallbackFlag is set, the next run reaches it.
        op.result.setSuccess(false);
        op.result.setNeedWfAssignPersons(true);
        op.execute();
        assertEquals(List.of("init", "before", "init", "before"), events);
        op.getOption().setVariableValue("wfAssignCallbackFlag", "true");
        op.execute();
        assertTrue(events.contains("after"));
    }

    @Test
    void writeLogWritesOneEntryPerKeyAndError() {
        // A default result logs one status-1 entry, and a failed one with no keys logs one
        // status-0 entry with a generic failure description. Two success keys plus an error on key
        // 2 give a batch of two status-1 entries and a separate status-0 batch whose org, 200,
        // comes from bill 2.
        op = op(Map.of("logEnable", true));
        OperationResult r = new OperationResult();
        op.writeLog(r);
        r.setSuccess(false);
        op.writeLog(r);
        r.getSuccessPkIds().addAll(List.of(1L, 2L));
        ValidateResult v = new ValidateResult();
        v.addErrorInfo(new ValidationErrorInfo("2", "", 0, 0, "", "", "bad", ErrorLevel.FatalError));
        r.getValidateResult().addValidateError("x", v);
        op.writeLog(r);
        assertEquals(List.of("[1]", "[0]", "[1, 1]", "[0]"), statuses());
        assertEquals(200L, ((OpLogAppInfo) LOGS.getBatches().get(3).get(0)).getOrgID());
        assertEquals("操作失败", LOGS.getBatches().get(1).get(0).getOpDescription());
        LOGS.clear();
        // With operation_log_detail on for this parameter, success entries get per-bill
        // descriptions and the error entry carries the validation message. The parameter is
        // switched off again right away.
        AppParam p = new AppParam();
        p.setAppId("83bfebc800003dac");
        p.setViewType("15");
        p.setOrgId(1L);
        ParameterReader.setSystemParameter(p, "operation_log_detail", true);
        op.writeLog(r);
        ParameterReader.setSystemParameter(p, "operation_log_detail", false);
        assertEquals("编号B2，Audit成功", LOGS.getBatches().get(0).get(1).getOpDescription());
        assertEquals("bad", LOGS.getBatches().get(1).get(0).getOpDescription());
        // cancelWriteLog stops writing, so the batch count stays at two.
        r.setCancelWriteLog(true);
        op.writeLog(r);
        assertEquals(2, LOGS.getBatches().size());
    }

    @Test
    void functionPermissionChecks() {
        // No grant exists yet.
        assertFalse(op.checkFunctionPerm());
        grant("DIM_ORG", 0);
        grant("DIM_DEPT", 5);
        assertTrue(op.checkFunctionPerm());
        // An operation whose permission item is blank is expected to pass.
        assertTrue(op(Map.of("permission", " ")).checkFunctionPerm());
        // These checks return 1 for allowed. A list containing org 4, which has no grant, returns
        // 0.
        assertEquals(1, op.checkFunctionPermission(0L, "p1"));
        assertEquals(0, op.checkFunctionPermission(List.of(0L, 4L), "p1"));
        assertEquals(1, op.checkFunctionPermission("p1", "DIM_DEPT", 5L));
        assertEquals(1, op.checkFunctionPermission("p1", "DIM_DEPT", List.of(5L)));
        // false while grants carry no app id; true once a grant names app1id, and still true when
        // the check-right app is given by its number app1.
        assertFalse(op.hasNewPermission());
        PERM.grant(7L, "app1id", "tst_bill", "p1", "DIM_ORG", 0);
        assertTrue(op.hasNewPermission());
        view.getFormShowParameter().setCheckRightAppId("app1");
        assertTrue(op.hasNewPermission());
        assertTrue(op.checkFunctionPerm());
        assertEquals(1, op.checkFunctionPermission(List.of(0L), "p1"));
    }

    @Test
    void rightsInBillAndDynamicFormByDimension() {
        // Without a grant the bill check returns 0. A grant on org 100, bill 1's org, makes it
        // return 1 and leaves the result successful.
        assertEquals(0, op.checkRightInBillForm(TYPE, new OperationResult()));
        grant("DIM_ORG", 100);
        OperationResult r = new OperationResult();
        assertEquals(1, op.checkRightInBillForm(TYPE, r));
        assertTrue(r.isSuccess());
        // Control moves to the dept dimension, read through the dept field, so the dynamic-form
        // check now depends on bill 1's dept 300.
        TYPE.setPermissionControlType(new PermissionControlType("DIM_DEPT", "dept", null));
        r = new OperationResult();
        op.checkRightInDynamicForm(TYPE, r);
        assertFalse(r.isSuccess());
        grant("DIM_DEPT", 300);
        r = new OperationResult();
        op.checkRightInDynamicForm(TYPE, r);
        assertTrue(r.isSuccess());
        // An unknown dimension type fails with a message naming the form caption and the
        // operation.
        TYPE.setPermissionControlType(new PermissionControlType("DIM_NULL", null, null));
        r = new OperationResult();
        op.checkRightInDynamicForm(TYPE, r);
        assertEquals("无“Bill”的“Audit”权限，请联系管理员。", permissionError(r));
    }

    OperationResult listCheck(int expected) {
        OperationResult r = new OperationResult();
        assertEquals(expected, op.checkRightInListForm(TYPE, r));
        return r;
    }

    @Test
    void rightsInListByDimensionAndVerifyOrg() {
        // A list view whose bill form is tst_bill; the operation is rebuilt so it is bound to this
        // view.
        view = new ListView();
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("tst_bill");
        open(p, "tst_bill_list");
        op = op(Map.of());
        // With no rows selected, the list check returns 0 and fails.
        assertFalse(listCheck(0).isSuccess());
        op.getListSelectedData().add(new ListSelectedRow(1L));
        op.getListSelectedData().add(new ListSelectedRow(2L));
        // Rows 1 and 2 carry orgs 100 and 200. Granting only 100 still returns 0, and both grants
        // give 1.
        grant("DIM_ORG", 100);
        listCheck(0);
        grant("DIM_ORG", 200);
        assertTrue(listCheck(1).isSuccess());
        ((PageCache) view.getService(kd.bos.form.IPageCache.class)).put("verifyOrg", "400");
        // A verifyOrg of 400 in the page cache makes the result fail, although the check still
        // returns 1.
        assertFalse(listCheck(1).isSuccess());
    }

    @Test
    void dataRulesInListAndBill() {
        grant("DIM_ORG", 100);
        grant("DIM_ORG", 200);
        // The rule admits only billno B1, so bill 2 lies outside it.
        PERM.setDataRule(7L, "tst_bill", "p1", new QFilter("billno", "=", "B1"));
        op.getListSelectedData().add(new ListSelectedRow(1L));
        op.getListSelectedData().add(new ListSelectedRow(2L));
        // record 1 of perm_olddataruleenable is missing until this test saves it
        assertTrue(listCheck(1).isSuccess());
        // Switching it on keeps the pass. Switching it off applies the rule, and bill 2 fails it.
        oldDataRule(true);
        assertTrue(listCheck(1).isSuccess());
        oldDataRule(false);
        assertFalse(listCheck(1).isSuccess());
        ((BillShowParameter) view.getFormShowParameter()).setPkId("2");
        // The bill form now points at bill 2, so the bill check fails with the data-rule message.
        OperationResult r = new OperationResult();
        op.checkRightInBillForm(TYPE, r);
        assertEquals("很抱歉，您没有[Audit][Bill]的数据规则权限，请联系管理员。", permissionError(r));
        // Skipping through the data-permission event lets the list check pass and records
        // skipCheckDataPermission as true in the option.
        before = e -> ((BeforeDoCheckDataPermissionArgs) e).setSkipCheckDataPermission(true);
        assertTrue(listCheck(1).isSuccess());
        assertEquals("true", op.getOption().getVariableValue("skipCheckDataPermission", null));
        // Cancelling that event instead fails the check with the plugin's message.
        before = e -> {
            e.setCancel(true);
            e.setCancelMessage("plugin says no");
        };
        assertEquals("plugin says no", permissionError(listCheck(1)));
    }

    @Test
    void initializeSetViewEntriesAndOrgGroups() {
        // A plain-string confirm also loses its [] markers. Before a permission entity is named,
        // the item id is the metadata's p1.
        op = op(Map.of("confirmMsg", "A[]B[]", "logEnable", true));
        assertEquals("AB", op.getConfirmMessage());
        assertTrue(op.isLogEnable());
        assertEquals("p1", op.getPermissionItemId());
        ((BillShowParameter) view.getFormShowParameter()).setPermissionEntityId("tst_bill");
        // setView again after the show parameter names a permission entity, which makes the item
        // id p_audit.
        op.setView(view);
        assertEquals("p_audit", op.getPermissionItemId());
        // clearEntryRows makes one client call whose first argument is the entry key.
        op.clearEntryRows();
        ClientViewProxy.Call call = ((ClientViewProxy) view.getService(IClientViewProxy.class)).getCalls().get(0);
        assertEquals("entry", call.args()[0]);
        // Rows are grouped by main org in input order: keys 1 and 3 under org 10, key 2 under org
        // 20.
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (long pk = 1; pk <= 3; pk++) {
            rows.add(new ListSelectedRow(pk));
            rows.get(rows.size() - 1).setMainOrgId(pk == 2 ? 20L : 10L);
        }
        assertEquals(Map.of(10L, List.of(1L, 3L), 20L, List.of(2L)), op.getListSelectOrgList(rows));
    }

    @Test
    void netControlledOperationTakesTheIntentLock() {
        grant("DIM_ORG", 0);
        // The property is set only around the call so later tests run without it; afterwards bill
        // 1 is held under this view's page id.
        System.setProperty("intentlocks.open", "true");
        op.execute();
        System.clearProperty("intentlocks.open");
        assertEquals(view.getPageId(), CoreMutexHelper.getIntentHolder("tst_bill", "1"));
    }
}
