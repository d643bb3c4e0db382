/*
 * Runs one save the way a host would. It sets the request's user, stores a form metadata row,
 * writes an org and two bill records, grants the save right, puts the first bill on a bill view
 * and runs the form's save operation there. It then sends a notice. Last it prints the operation
 * result, the operation-log entries and the actions that the view's client proxy recorded.
 */
package kd.bos.form.example;

import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageProxy;
import kd.bos.form.operate.FormOperate;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.LogServiceImpl;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.api.PermissionServiceImpl;
import kd.bos.service.ServiceFactory;

/**
 * Does the host's part for one save: a signed-in user, a bill form with two records, a bill view
 * on the first, then the form's save operation and a notice to the client.
 */
public class Example {
    /** The caller's part: what the save does with the bill on the view. */
    public static class SaveOperation extends FormOperate {
        /**
         * Writes nothing itself; it only records the pk of the record on the view's model as the
         * one bill handled.
         */
        @Override
        protected OperationResult invokeOperation() {
            OperationResult result = new OperationResult();
            result.getSuccessPkIds().add(getView().getModel().getDataEntity().getPkValue());
            result.setBillCount(1);
            return result;
        }
    }

    public static void main(String[] args) {
        RequestContext context = new RequestContext();
        // MsFormFacade.hasRight parses this id as a long, so it must be numeric; 1001 is also the
        // user that the grant below names.
        context.setUserId("1001");
        context.setUserName("demo");
        context.setOrgId(100L);
        RequestContext.set(context);

        // This is the row FormMetadataProvide reads for exm_bill: fappid becomes the form config's
        // app id, and the JSON gives its caption and model type.
        DB.update(DBRoute.meta, "insert into t_meta_form (fnumber, fappid, fdata) values (?, ?, ?)",
                "exm_bill", "exm_app", "{\"formConfig\": {\"caption\": {\"zh_CN\": \"Example bill\"}, \"modelType\": \"BillFormModel\"}}");
        MainEntityType type = EntityMetadataCache.getDataEntityType("exm_bill");
        DynamicObject org = record("bos_org", "id", 100L, "number", "HQ", "name", "Head office");
        DynamicObject first = record("exm_bill", "id", 1L, "billno", "EX-0001", "org", org);
        // Saved only so the table holds two bills; just the first goes on the view.
        record("exm_bill", "id", 2L, "billno", "EX-0002", "org", org);
        // The operation sets no main org, so its right is checked on org 0.
        ((PermissionServiceImpl) ServiceFactory.getService(PermissionService.class))
                .grant(1001L, null, "exm_bill", "p_save", "DIM_ORG", 0L);

        BillView view = new BillView();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("exm_bill");
        view.setFormShowParameter(parameter);
        // invokeOperation reads its pk, 1, from this record.
        view.setModel(new FormDataModel(first));

        FormOperate save = (FormOperate) FormMetadataCache.getFormOperation(type.getName(), "save");
        // The operation reads the view while it runs, so the view has to be set before execute.
        save.setView(view);
        OperationResult result = save.execute();
        new MessageProxy(view).showNotice("Saved", "Bill EX-0001 was saved.");

        System.out.println("operation result: success=" + result.isSuccess() + ", saved=" + result.getSuccessPkIds());
        ((LogServiceImpl) ServiceFactory.getService(ILogService.class)).getBatches().forEach(batch -> batch
                .forEach(entry -> System.out.println("operation log: status=" + entry.getStatus() + ", bill="
                        + ((OpLogAppInfo) entry).getKeyWord() + ", " + entry.getOpDescription())));
        ((ClientViewProxy) view.getService(IClientViewProxy.class)).getCalls()
                .forEach(call -> System.out.println("client action: " + call.method() + " " + Arrays.deepToString(call.args())));
    }

    /**
     * Builds and saves a record from field-name and value pairs: for ("id", 1L, "billno",
     * "EX-0001") it sets id, then billno. An odd count fails at values[i + 1].
     */
    private static DynamicObject record(String entity, Object... values) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        DynamicObject record = new DynamicObject(type);
        for (int i = 0; i < values.length; i += 2) {
            record.set((String) values[i], values[i + 1]);
        }
        BusinessDataWriter.save(type, new Object[] {record});
        return record;
    }
}
