/*
 * Runs a form operation through a fixed pipeline and checks the user's function and data-rule
 * permissions along the way. execute sets the order: plugins get initOperateOption, the
 * MsFormFacade may end the run early, beforeInvokeOperation checks rights, may show a confirm box
 * or the reason form, and fires beforeDoOperation. Next comes the subclass's invokeOperation, then
 * intent-lock repair and afterInvokeOperation, which fires afterDoOperation, writes operation logs
 * and queues reason records, and finally the close and refresh hooks. Permission checks choose an
 * organization, other or empty dimension from the entity's permission control type, taking
 * dimension values from the bill model or querying them for selected list rows. Values set by
 * initialize and setView are shared state that execute reads later.
 */
package kd.bos.form.operate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.api.BizAppService;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.param.BillParam;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.facade.FacadeResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MsFormFacade;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoCheckDataPermissionArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.InitOperateOptionEventArgs;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterReader;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.model.CheckDimObjParam;
import kd.bos.service.KDDateUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.service.ServiceSvcFactory;
import kd.bos.service.TimeService;
import kd.bos.threads.ThreadPools;
import kd.bos.utils.DbTypeConverter;
import kd.bos.utils.LogPrintUtil;
import kd.bos.utils.SecurityTypeEnum;
import kd.sdk.annotation.SdkPublic;

/**
 * 表单操作基类
 * @see AbstractOperate
 * @see OperationResult
 */

@SdkPublic
public abstract class FormOperate extends AbstractOperate {

	/**
	 * 操作确认提示信息
	 */
	private String confirmMessage;
	/**
	 * 确认框提示信息文本类别
	 */
	private ConfirmTypes confirmTypes;
	/**
	 * 权限项
	 */
	private String permissionItemId;

	/**
	 * Read only by writeLog through isLogEnable; stays false unless the operation metadata carries
	 * a logEnable entry.
	 */
	private boolean logEnable;
	
	/**
	 * When true, beforeInvokeOperation may open the reason form on PC, and writeOpMessage stores
	 * one reason record per successful primary key.
	 */
	private boolean opMessageEnable;
	
	/**
	 * Copied from the saveAndSubmit metadata entry; in this class it is only exposed through
	 * isSaveAndSubmit.
	 */
	private boolean saveAndSubmit;

	/**
	 * Organization passed to hasRight, checkFunctionPerm and the log builders; it starts as null,
	 * and buildLog replaces a null or 0 value with the request's organization.
	 */
	protected Long mainOrgId = null;

	/**
	 * Span type shared by every trace span opened in this class, so all pipeline steps group under
	 * one type.
	 */
	private static final String SPAN_TYPE_OPERATE = "operate";
	/**
	 * Key under which every permission failure is added to the operation's validate result, so
	 * repeated failures accumulate under the same key.
	 */
	private static final String PERMISSION = "permission";
	private static Log log = LogFactory.getLog(FormOperate.class);

	/**
	 * Resource key shared by the no-permission and data-rule messages; it must match the resource
	 * entries in the project named below.
	 */
	private static final String FORM_OPERATE_5 = "FormOperate_5";
	/**
	 * Resource project used by every ResManager lookup in this class.
	 */
	private static final String BOS_FORM_METADATA = "bos-form-metadata";


	/**
	 * Starts as an empty collection, not null; beforeInvokeOperation replaces it with whatever the
	 * beforeDoOperation plugins leave in the event args.
	 */
	ListSelectedRowCollection listSelectedData = new ListSelectedRowCollection();

	/**
	 * Only stored and returned here; nothing in this class reads it for checks.
	 */
	ListSelectedRow listFocusRow;

	/**
	 * Parsed in initialize from the sign and verifySign entries as text, so "true" in any letter
	 * case sets it and any other value clears it.
	 */
	private boolean caSign;
	private boolean verifySign;

	/**
	 * Used by getPermissionEntityId only when the view's show parameter is not a
	 * BillShowParameter.
	 */
	private String permissionEntityId;

	/**
	 * Copies operation metadata into fields. An absent key leaves the field at its default, e.g.
	 * no logEnable entry means no log. The Boolean casts for logEnable, opMessageEnable and
	 * saveAndSubmit require a non-null Boolean when the key exists; sign and verifySign are parsed
	 * from the text of any value.
	 */
	@Override
	public void initialize(Map<String, Object> opMeta) {
		super.initialize(opMeta);
		if (opMeta.get("sign") != null) {
			caSign = Boolean.parseBoolean(opMeta.get("sign").toString());
		}
		if (opMeta.get("verifySign") != null) {
			verifySign = Boolean.parseBoolean(opMeta.get("verifySign").toString());
		}

		// Reset on every initialize, so a type set earlier with setConfirmTypes does not survive a
		// re-initialize.
		confirmTypes = ConfirmTypes.Default;
		LocaleString confirmMsg = LocaleFromOpMeta(opMeta, "confirmMsg");

		if (confirmMsg != null && !confirmMsg.isEmpty()) {
			String msg = confirmMsg.toString();
			if (StringUtils.isNotBlank(msg)) {
				// Removes every literal "[]" pair, e.g. "Delete []?" becomes "Delete ?"; a blank
				// text leaves confirmMessage unset so no confirm box is shown.
				confirmMessage = msg.replace("[]", "");
			}
		}
		// May be null; checkFunctionPerm treats a blank item as allowed, while the other checks
		// pass it on to the permission service unchanged.
		permissionItemId = (String) opMeta.get("permission");
		if (opMeta.containsKey("logEnable")) {
			logEnable = (Boolean) opMeta.get("logEnable");
		}
		
		if (opMeta.containsKey("opMessageEnable")) {
			opMessageEnable = (Boolean) opMeta.get("opMessageEnable");
		}
		if (opMeta.containsKey("saveAndSubmit")) {
			saveAndSubmit = (Boolean) opMeta.get("saveAndSubmit");
		}
	}

	/**
	 * Needs the view bound first, because getPermissionEntityId reads the view's show parameter.
	 * When a permission entity is set, the permission item from that entity's metadata for the
	 * same operation key replaces the one from initialize; if that entity lacks the operation or
	 * the permission entry, the old item stays.
	 */
	public void setView(IFormView view) {
		super.setView(view);
		if (StringUtils.isNotBlank(getPermissionEntityId())) {
			Map<String, Object> opMeta = EntityMetadataCache
					.getDataEntityOperate(getPermissionEntityId(), getOperateKey());
			if (opMeta != null && opMeta.containsKey("permission")) {
				permissionItemId = (String) opMeta.get("permission");
			}
		}
	}

	public ConfirmTypes getConfirmTypes() {
		return confirmTypes;
	}

	public void setConfirmTypes(ConfirmTypes confirmTypes) {
		this.confirmTypes = confirmTypes;
	}

	/**
	 * 获取当前操作的提示信息。
	 *
	 * @return String -操作提示信息
	 */
	public String getConfirmMessage() {
		return confirmMessage;
	}

	/**
	 * 设置当前操作的提示信息。
	 *
	 * @param confirmMessage -提示信息
	 */
	public void setConfirmMessage(String confirmMessage) {
		this.confirmMessage = confirmMessage;
	}

	/**
	 * 获取当前操作的权限项。
	 *
	 * @return String -权限项ID
	 */
	public String getPermissionItemId() {
		return permissionItemId;
	}

	public boolean isLogEnable() {
		return logEnable;
	}
	
	public boolean isOpMessageEnable() {
		return opMessageEnable;
	}
	
	public boolean isSaveAndSubmit() {
		return saveAndSubmit;
	}

	/**
	 * 获取当前操作选中的列表行集合。
	 *
	 * @return ListSelectedRowCollection -选中的列表行集合
	 */
	public ListSelectedRowCollection getListSelectedData() {
		return listSelectedData;
	}

	/**
	 * 设置当前操作选中的列表行集合。
	 *
	 * @param listSelectedData -选中的列表行集合
	 */
	public void setListSelectedData(ListSelectedRowCollection listSelectedData) {
		this.listSelectedData = listSelectedData;
	}

	/**
	 * 获取当前操作的列表焦点行。
	 *
	 * @return ListSelectedRow -列表焦点行
	 */
	public ListSelectedRow getListFocusRow() {
		return listFocusRow;
	}

	/**
	 * 设置当前操作的列表焦点行。
	 *
	 * @param listFocusRow -列表焦点行
	 */
	public void setListFocusRow(ListSelectedRow listFocusRow) {
		this.listFocusRow = listFocusRow;
	}

	/**
	 * 当前操作对选中列表行是否有要求。
	 *
	 * @return boolean -true 必须选择列表行；false -无需选择列表行
	 */
	public boolean needSelectData() {
		// Returns true here; an override that returns false makes checkRightInListForm check only
		// organization 0 and makes doDataRuleCheckInList skip data rules.
		return true;
	}

	/**
	 * Turns the app number on the show parameter into the app id; returns null when the number is
	 * blank, so the permission service then gets a null app id.
	 */
	private String getCheckRightAppId() {
		String bizAppNumber = getView().getFormShowParameter().getCheckRightAppId();
		if (StringUtils.isNotBlank(bizAppNumber)) {
			AppInfo appInfo = AppMetadataCache.getAppInfo(bizAppNumber);
			return appInfo.getId();
		}
		return null;
	}

	/**
	 * Runs the whole pipeline and returns the result of invokeOperation, or the result built so
	 * far when an earlier step stops the run. Each step gets its own trace span, all closed by
	 * try-with-resources even on an early return.
	 */
	public OperationResult execute() {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_OPERATE, "FormOperate.execute",
				EntityTraceHint.getHintLinkAPM())) {
			span.addTag("entity", this.getEntityId());
			span.addTag("opKey", this.getOperateKey());
			span.addTag("opType", this.getClass().getSimpleName());
			span.addTag("opClass", this.getClass().getName());
			span.fireEvent("execute");
			FormViewPluginProxy formViewPluginProxy = getView()
					.getService(FormViewPluginProxy.class);
			InitOperateOptionEventArgs initEvent = new InitOperateOptionEventArgs(this);
			initEvent.setListSelectedData(this.getListSelectedData());
			// Plugins see the selected rows and can adjust options before the facade, the rights
			// check or any dialog runs.
			formViewPluginProxy.fireInitOperateOption(initEvent);

			getOperateLog().info(String.format("FormOperate.execute() begin: %s, %s", getEntityId(), getOperateKey()));

			OperationResult opResult = new OperationResult();
			// The facade gets the first say: when it reports success with any code other than 3,
			// the still-empty result is returned and neither the rights check nor invokeOperation
			// runs.
			FacadeResult facadeResult = facade.beforeInvokeOperation(opResult, this);
			if (facadeResult != null && facadeResult.isSuccess() && facadeResult.getCode() != 3) {
				return opResult;
			}

			try (EntityTraceSpan scope = EntityTracer.create(SPAN_TYPE_OPERATE, this.getClass().getSimpleName() + ".beforeInvokeOperation", EntityTraceHint.getHintLinkAPM())) {
				// A false return means the rights check failed, a dialog was opened, or a plugin
				// cancelled; the result is marked failed and nothing else runs.
				if (!beforeInvokeOperation(opResult)) {
					getOperateLog().info("FormOperate.execute() beforeInvokeOperation: return false");
					opResult.setSuccess(false);
					return opResult;
				}
			}

			try (EntityTraceSpan scope = EntityTracer.create(SPAN_TYPE_OPERATE, this.getClass().getSimpleName() + ".invokeOperation")) {
				getOperateLog().info("FormOperate.execute() call invokeOperation");
				// Replaces the result object used so far; a subclass may return null, and the
				// later steps check for null where they read it.
				opResult = invokeOperation();
			}

			//业务点有中断行为时，相关的意向锁需要先在此处理一遍
			repairIntentLocks(opResult);

			// When the workflow still needs assignees and the wfAssignCallbackFlag variable is
			// missing or not "true", the run stops here, before afterDoOperation, logs and the
			// close and refresh hooks.
			if (opResult != null && !opResult.isSuccess() && opResult.isNeedWfAssignPersons()
					&& !Boolean.parseBoolean((String) getOption().getVariables().get("wfAssignCallbackFlag"))) {
				getOperateLog().info("FormOperate.execute() call wfAssignCallbackFlag");
				return opResult;
			}
			getOperateLog().info("FormOperate.execute() call afterInvokeOperation");
			// A facade code of 7 here skips afterInvokeOperation, so no afterDoOperation event,
			// log or reason record is produced.
			facadeResult = facade.beforeAfterInvokeOperation(opResult, this);
			if (facadeResult != null) {
				switch (facadeResult.getCode()) {
				case 7:
					return opResult;
				default:
					break;
				}
			}
			try (EntityTraceSpan scope = EntityTracer.create(SPAN_TYPE_OPERATE, this.getClass().getSimpleName() + ".afterInvokeOperation")) {
				afterInvokeOperation(opResult);
			}
			// A facade code of 7 after afterInvokeOperation skips only the close and refresh hooks
			// and the summary log line.
			facadeResult = facade.afterInvokeOperation(opResult, this);
			if (facadeResult != null) {
				switch (facadeResult.getCode()) {
				case 7:
					return opResult;
				default:
					break;
				}
			}
			try (EntityTraceSpan scope = EntityTracer.create(SPAN_TYPE_OPERATE, this.getClass().getSimpleName() + ".afterOperationClose")) {
				getOperateLog().info("FormOperate.execute() call afterOperationClose");
				afterOperationClose(opResult);
			}
			try (EntityTraceSpan scope = EntityTracer.create(SPAN_TYPE_OPERATE, this.getClass().getSimpleName() + ".afterOperationRefresh")) {
				getOperateLog().info("FormOperate.execute() call afterOperationRefresh");
				afterOperationRefresh(opResult);
			}
			// SuccessIds in this line is the count of successful keys, not the keys themselves.
			if (getOperateLog().isWriteLog()) {
				String info;
				if (opResult == null) {
					info = "FormOperate.execute() end： operationResult = null";
				} else {
					info = String.format(
							"FormOperate.execute() end, operationResult: isSucccess = %s, BillCount = %s, SuccessIds = %s, msg = %s",
							 opResult.isSuccess(), opResult.getBillCount(), opResult.getSuccessPkIds().size(), opResult.getMessage());
				}
				getOperateLog().info(info);
			}
			return opResult;
		}
	}

	/**
	 * Gates the operation in this order: function rights, confirm box, reason form, then
	 * beforeDoOperation plugins. Each gate that stops the run sets the result to failed and
	 * returns false; the first two dialogs stop the current run and rely on their callbacks to
	 * start it again.
	 */
	protected boolean beforeInvokeOperation(OperationResult result) {
		getOperateLog().info("FormOperate.beforeInvokeOperation");
		try (EntityTraceSpan scope = EntityTracer.create(SPAN_TYPE_OPERATE, this.getClass().getSimpleName() + ".hasRight")) {
			// Any value other than 1 counts as denied; doFailCheckRight shows the result built by
			// the check before returning.
			if (hasRight(result) != 1) {
				doFailCheckRight(result);
				result.setSuccess(false);
				getOperateLog().info("FormOperate.beforeInvokeOperation: no right return");
				return false;
			}
		}
		// True when this run was started by the message box callback, which keeps the confirm box
		// from being shown a second time for the same operation.
		boolean isConfirm = "MessageCallBackType".equals(getParameter().get("sourceName"));
		//区分pc端与移动端，操作原因界面只在pc端弹出
		String scene = getScene(getView());
		if (StringUtils.isNotBlank(getConfirmMessage()) && !isConfirm) {
			getOption().removeVariable("ishasright");
			ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("contentChange", this);
			// The confirm box is shown with this operation as callback under the id contentChange;
			// the current run ends with a failed result.
			getView().showConfirm(getConfirmMessage(), MessageBoxOptions.OKCancel, getConfirmTypes(), confirmCallBacks);

			result.setSuccess(false);
			getOperateLog().info("FormOperate.beforeInvokeOperation: show confirm return");
			return false;
		}
		// The reason form opens only on PC, only when opMessageEnable is set, and only while the
		// reason variable is blank; once a reason is present the check passes and the run
		// continues.
		if(opMessageEnable && StringUtils.isBlank(getOption().getVariableValue("reason", null)) && "pc".equals(scene)) {
			FormShowParameter parameter = new FormShowParameter();
			parameter.getOpenStyle().setShowType(ShowType.Modal);
			//如果在增加一级操作，则需要看父级操作是否需要备注原因
			String originOpKey = getOption().getVariableValue("oriOperationKey", null);
			// For a nested operation the reason form is keyed by the parent operation key, so the
			// parent's reason setting applies.
			if(StringUtils.isNotBlank(originOpKey)) {
				parameter.setCustomParam("operateKey", originOpKey);
			}else {
				parameter.setCustomParam("operateKey", getOperateKey());
			}
	        // The reason form receives all current option variables as JSON plus the page id of
	        // this view.
	        parameter.setCustomParam("operateOperation", SerializationUtils.toJsonString(getOption().getVariables()));
	        parameter.setCustomParam("pageId", getView().getPageId());
	        FormShowParameter curFsp = getView().getFormShowParameter();
	        String pServiceAppId = curFsp.getServiceAppId();
			if(curFsp != null && StringUtils.isNotBlank(pServiceAppId)) {
				parameter.setCustomParam("ServiceAppId", pServiceAppId);
			}
			parameter.setFormId("operatereason");
			getView().showForm(parameter);
			result.setSuccess(false);
			return false;
		}
		FormViewPluginProxy formViewPluginProxy = getView()
				.getService(FormViewPluginProxy.class);
		// Plugins may cancel and may replace the selected rows; the rows are copied back even on
		// cancel, so later list checks see the plugin's set.
		BeforeDoOperationEventArgs bdoeArgs = new BeforeDoOperationEventArgs(this);
		bdoeArgs.setListSelectedData(this.getListSelectedData());

		formViewPluginProxy.fireBeforeDoOperation(bdoeArgs);

		this.setListSelectedData(bdoeArgs.getListSelectedData());
		if (bdoeArgs.isCancel()) {
			result.setSuccess(false);
			// The plugin's cancel message becomes the result message only when it is not blank, so
			// an empty message keeps the result's own.
			if (StringUtils.isNotBlank(bdoeArgs.getCancelMessage())) {
				result.setMessage(bdoeArgs.getCancelMessage());
			}
			getOperateLog().info("FormOperate.beforeInvokeOperation: plug set cancel return");
		}
		return !bdoeArgs.isCancel();
	}

	/**
	 * Default does nothing and returns an empty result; subclasses override it to do the actual
	 * work.
	 */
	protected OperationResult invokeOperation() {

		return new OperationResult();
	}

	/**
	 * Fires afterDoOperation, then writes the operation log and reason records in that order. Any
	 * exception from writeLog is logged and swallowed so that writeOpMessage still runs;
	 * writeOpMessage itself is not wrapped.
	 */
	protected void afterInvokeOperation(OperationResult opResult) {
		getOperateLog().info("FormOperate.afterInvokeOperation: begin fire afterDoOperation ");
		AfterDoOperationEventArgs afterDoOperationEventArgs = new AfterDoOperationEventArgs(this, this.getOperateKey(),
				opResult);
		FormViewPluginProxy formViewPluginProxy = getView()
				.getService(FormViewPluginProxy.class);
		formViewPluginProxy.fireAfterDoOperation(afterDoOperationEventArgs);

		getOperateLog().info("FormOperate.afterInvokeOperation: end fire afterDoOperation ");

		try {
			try (EntityTraceSpan scope = EntityTracer.create(SPAN_TYPE_OPERATE, this.getClass().getSimpleName() + ".writeLog")) {
				writeLog(opResult);
			}
		} catch (Exception e) {
			log.error(e);
		}

		 writeOpMessage(opResult);

	}
	

	/**
	 * Empty hook called by execute after afterInvokeOperation; subclasses override it.
	 */
	protected void afterOperationClose(OperationResult opResult) {
	}

	/**
	 * Empty hook called last in execute, after afterOperationClose.
	 */
	protected void afterOperationRefresh(OperationResult opResult) {
	}

	/**
	 * Writes operation log entries when logging is enabled. A null result gives one success entry.
	 * Otherwise each successful key gets a success entry, sent as one batch; if there are neither
	 * successes nor errors, one entry follows isSuccess; then each error gets a failure entry in a
	 * second batch. Example: 2 successful keys and 1 error give a batch of 2 success entries and a
	 * batch of 1 failure entry.
	 */
	protected void writeLog(OperationResult opResult) {
		if (!isLogEnable()) {
			return;
		}
		ILogService logService = ServiceFactory.getService(ILogService.class);
		OpFieldValueReader fieldValueReader = OpFieldValueReader.get(getView());
		// Read once per call, so every entry of this call uses the same detail mode.
		boolean logDetail = isWriteDetailLog();
		// A null result still counts as success; the bill number is read with a null key, and
		// mainOrgId is used as the organization.
		if (opResult == null) {
			String billNo = fieldValueReader.getBillNo(null);
			OpLogAppInfo logInfo;
			if (logDetail) {
				String msg = "";
				if (StringUtils.isBlank(billNo)) {
					msg = ResManager.loadKDString("%s成功", "FormOperate_0", BOS_FORM_METADATA,
							new Object[] { getLogOperateName() });
				} else {
					msg = ResManager.loadKDString("编号%1$s，%2$s成功", "FormOperate_1", BOS_FORM_METADATA,
							new Object[] { billNo, getLogOperateName() });
				}
				logInfo = buildOpLogInfo(this.mainOrgId, msg);
			} else {
				logInfo = buildLogInfo(this.mainOrgId, new MultiLangEnumBridge("操作成功", "FormOperate_13", BOS_FORM_METADATA));
			}
			logInfo.setStatus("1");
			if (StringUtils.isNotBlank(billNo)) {
				logInfo.setKeyWord(billNo);
			}
			logService.addLog(logInfo);
			return;
		}

		// The operation can veto all logging for this result, including failure entries.
		if (opResult.isCancelWriteLog()) {
			return;
		}

		List<AppLogInfo> appLogInfoList = new ArrayList<>(10);
		for (final Object pkValue : opResult.getSuccessPkIds()) {
			String billNo = fieldValueReader.getBillNo(pkValue);
			OpLogAppInfo logInfo;
			if (logDetail) {
				String msg = "";
				if (StringUtils.isBlank(billNo)) {
					msg = ResManager.loadKDString("%s成功", "FormOperate_0", BOS_FORM_METADATA,
							new Object[] { getLogOperateName() });
				} else {
					msg = ResManager.loadKDString("编号%1$s，%2$s成功", "FormOperate_1", BOS_FORM_METADATA,
							new Object[] { billNo, getLogOperateName() });
				}
				// Each entry's organization comes from the main organization of that bill, not
				// from mainOrgId.
				logInfo = buildOpLogInfo(fieldValueReader.getMainOrg(pkValue), msg);
			} else {
				MultiLangEnumBridge langEnumBridge = new MultiLangEnumBridge("操作成功", "FormOperate_13", BOS_FORM_METADATA);
				String[] langArgs = new String[] {};
				logInfo = buildLogInfo(fieldValueReader.getMainOrg(pkValue), langEnumBridge, langArgs);
			}
			logInfo.setStatus("1");
			appLogInfoList.add(logInfo);
		}
		if (!appLogInfoList.isEmpty()) {
			logService.addBatchLog(appLogInfoList);
		}
		List<IOperateInfo> errorInfos = opResult.getAllErrorOrValidateInfo();
		// Covers runs that neither touched a bill nor reported an error, so the log still records
		// whether the operation as a whole succeeded.
		if (opResult.getSuccessPkIds().isEmpty() && errorInfos.isEmpty()) {
			String billNo = fieldValueReader.getBillNo(null);
			OpLogAppInfo logInfo;
			if (logDetail) {
				String msg = "";
				if (StringUtils.isBlank(billNo)) {
					if (opResult.isSuccess()) {
						msg = ResManager.loadKDString("%s成功", "FormOperate_15", BOS_FORM_METADATA,
								new Object[] { getLogOperateName() });
					} else {
						msg = ResManager.loadKDString("%s失败", "FormOperate_16", BOS_FORM_METADATA,
								new Object[] { getLogOperateName() });
					}
				} else {
					if (opResult.isSuccess()) {
						msg = ResManager.loadKDString("编号%1$s，%2$s成功", "FormOperate_17", BOS_FORM_METADATA,
								new Object[] { billNo, getLogOperateName() });
					} else {
						msg = ResManager.loadKDString("编号%1$s，%2$s失败", "FormOperate_18", BOS_FORM_METADATA,
								new Object[] { billNo, getLogOperateName() });
					}
				}
				// In detail mode a failure message is appended, e.g. "No. A001, Delete failed:
				// locked" when the result message is "locked".
				if (!opResult.isSuccess() && StringUtils.isNotBlank(opResult.getMessage())) {
					msg = msg + ": " + opResult.getMessage();
				}
				logInfo = buildOpLogInfo(fieldValueReader.getMainOrg(null), msg);
			} else {
				MultiLangEnumBridge langEnumBridge;
				if (opResult.isSuccess()) {
					langEnumBridge = new MultiLangEnumBridge("操作成功", "FormOperate_13", BOS_FORM_METADATA);
				} else {
					langEnumBridge = new MultiLangEnumBridge("操作失败", "FormOperate_14", BOS_FORM_METADATA);
				}
				logInfo = buildLogInfo(fieldValueReader.getMainOrg(null), langEnumBridge);
			}
			// Status "1" marks success and "0" failure, matching the other entries written here.
			logInfo.setStatus(opResult.isSuccess() ? "1" : "0");
			if (StringUtils.isNotBlank(billNo)) {
				logInfo.setKeyWord(billNo);
			}
			logService.addLog(logInfo);
		}
		appLogInfoList = new ArrayList<>(10);
		for (IOperateInfo errorInfo : errorInfos) {
			AppLogInfo logInfo;
			if (logDetail) {
				// Detail mode logs the error's own message; otherwise a generic failure text is
				// used, each with the organization of the erring key.
				logInfo = buildLogInfo(errorInfo.getMessage(), fieldValueReader.getMainOrg(errorInfo.getPkValue()));
			} else {
				logInfo = buildLogInfo(fieldValueReader.getMainOrg(errorInfo.getPkValue()),
						new MultiLangEnumBridge("操作失败", "FormOperate_14", BOS_FORM_METADATA));
			}
			logInfo.setStatus("0");
			appLogInfoList.add(logInfo);
		}
		if (!appLogInfoList.isEmpty()) {
			logService.addBatchLog(appLogInfoList);
		}
	}

	/**
	 * Reads the operation_log_detail flag from the cached system parameters at the root parameter
	 * organization. Only a value whose text parses as true enables detail logs; a missing value or
	 * any exception gives false.
	 */
	private boolean isWriteDetailLog() {
		try {
			AppParam param = new AppParam();
			param.setAppId("83bfebc800003dac");
			param.setViewType("15");
			param.setOrgId(ServiceSvcFactory.getService(IParameterHelperService.class)
					.getParamRootOrgId());
			Map<String, Object> devParams = ParameterReader.loadSystemParameterFromCache(param);
			if (devParams.get("operation_log_detail") != null
					&& Boolean.parseBoolean(String.valueOf(devParams.get("operation_log_detail")))) {
				return true;
			}
		} catch (Exception e) {
			log.error(e);
		}
		return false;
	}
	
	/**
	 * Stores one reason record per successful key, only when opMessageEnable is set and at least
	 * one key succeeded. User name, time, reason and entity type are read before the task is
	 * queued, so the task uses the values of this request.
	 */
	private void writeOpMessage(OperationResult opResult) {
		if(isOpMessageEnable() && opResult != null && !opResult.getSuccessPkIds().isEmpty()) {
			 final List<Object> successPkIds = opResult.getSuccessPkIds();
			 final OpFieldValueReader fieldValueReader = OpFieldValueReader.get(getView());
			 final String username = RequestContext.get().getUserName();
			 final Date date = KDDateUtils.now();
			 final String reason = (String) this.getOption().getVariables().get("reason");
			 final MainEntityType reasonEntityType = EntityMetadataCache.getDataEntityType("operatereason");
			 // The task is handed to ThreadPools under the operation key, so the records are saved
			 // after this method returns and a save failure does not reach the caller.
			 ThreadPools.executeOnce(getOperateKey(), new Runnable() {
	               @Override
	               public void run() {
	            	   List<DynamicObject> dynamicObjects = new ArrayList<>(10);
			           for (Object pkId : successPkIds) {
			        	  // Each record holds the reason, user, time, operation name, a text like
			        	  // "No. A001, Delete succeeded" and the bill key in reid.
			        	  DynamicObject dynamicObject = ORM.create().newDynamicObject("operatereason");
			        	  String billNo = fieldValueReader.getBillNo(pkId);
			        	  String description = String.format(ResManager.loadKDString("编号%1$s，%2$s成功", "FormOperate_1", BOS_FORM_METADATA), billNo, getLocaleOperateName());
			        	  dynamicObject.set("reason", reason);
			        	  dynamicObject.set("user",username);
			        	  dynamicObject.set("time", date);
			        	  dynamicObject.set("name", getLocaleOperateName());
			        	  dynamicObject.set("description",description);
			        	  dynamicObject.set("reid", pkId);
			        	  dynamicObjects.add(dynamicObject);
	            	   }
			           // All records of one run are saved in one call.
			           BusinessDataWriter.save(reasonEntityType, dynamicObjects.toArray());
	               }
	            });
		
		}
	}

	/**
	 * Returns the operation name in the current language, used in log texts, messages and reason
	 * records.
	 */
	private String getLocaleOperateName() {
		String localeName = getOperateName().toString();
		return localeName == null ? "" : localeName;
	}

	/**
	 * Subclasses can override this to change the operation name shown in log texts.
	 */
	protected String getLogOperateName() {
		return this.getLocaleOperateName();
	}

	/**
	 * Falls back to the operation key when there is no name or its Simplified Chinese text is
	 * blank, so the log always gets a non-empty name.
	 */
	protected String getLogOperateName_CN() {
		LocaleString localeName = getOperateName();
		if (localeName == null || StringUtils.isBlank(localeName.getLocaleValue_zh_CN())) {
			return getOperateKey();
		}
		return localeName.getLocaleValue_zh_CN();
	}

	/**
	 * Delegates to the facade with the permission item, the real permission entity and mainOrgId;
	 * execute treats any return other than 1 as denied.
	 */
	protected int hasRight(OperationResult result) {
		return facade.hasRight(this.permissionItemId, result, getRealPermissionEntityId(), this.mainOrgId, this);
	}

	/**
	 * Checks data rules for the single bill shown in the view. The key comes from the
	 * BillShowParameter, else from the model; with no key, or with old data rules enabled, nothing
	 * is checked. Plugins may cancel, which adds their message as a fatal error, or skip the
	 * check; otherwise the permission service matches the rules for id equal to the key.
	 */
	private void doDataRuleCheckInBill(MainEntityType mainEntityType, OperationResult result) {

		// 获取pkid
		Object pkId = null;
		FormShowParameter showParameter = getView().getFormShowParameter();
		if (showParameter instanceof BillShowParameter) {
			BillShowParameter billParam = (BillShowParameter) showParameter;
			pkId = billParam.getPkId();
		}
		if (pkId == null) {
			pkId = getView().getModel().getDataEntity().getPkValue();
		}
		if (pkId == null) {
			return;
		}
		// 按主键类型转换pkid
		if (mainEntityType != null) {
			int dbType = mainEntityType.getPrimaryKey().getDbType();
			// Converts the key to the primary key's database type, e.g. a string "1001" to a
			// number for a numeric key, so the id filter compares like types.
			pkId = DbTypeConverter.safeConvert(dbType, pkId);
		}
		// 启用了旧的数据规则时，不做新数据规则校验
		if (hasEnableOldDataRule()) {
			return;
		}
		// 检查权限
		FormViewPluginProxy formViewPluginProxy = getView()
			.getService(FormViewPluginProxy.class);
		BeforeDoCheckDataPermissionArgs checkArgs = new BeforeDoCheckDataPermissionArgs(this);
		checkArgs.setPkId(pkId);
		formViewPluginProxy.fireBeforeCheckDataPermission(checkArgs);
		if (checkArgs.isCancel()) {
			ValidateResult validateResult = new ValidateResult();
			ValidationErrorInfo info = new ValidationErrorInfo("", "", 0, 0, "001", "", checkArgs.getCancelMessage(),
				ErrorLevel.FatalError);
			validateResult.addErrorInfo(info);
			result.setSuccess(false);
			result.getValidateResult().addValidateError(PERMISSION, validateResult);
		}
		if (checkArgs.isSkipCheckDataPermission()) {
			// Records the skip in the option variables so later steps can see that data permission
			// was not checked.
			getOption().getVariables().put("skipCheckDataPermission", "true");
		}
		if (checkArgs.isSkipCheckDataPermission() || checkArgs.isCancel()) {
			return;
		} else {
			// 获取用户Id
			long userId = Long.parseLong(RequestContext.get().getUserId());
			String bizAppId = getView().getFormShowParameter().getServiceAppId();
			final QFilter[] qfilters = new QFilter[] {new QFilter("id", "=", pkId)};
			final PermissionService permissionService =
				ServiceFactory.getService(PermissionService.class);
			boolean hasPerm = false;
			// Without entity metadata hasPerm stays false, so the check fails and adds the no-rule
			// message.
			if (mainEntityType != null) {
				hasPerm =
					permissionService.matchDataRule(userId, bizAppId, mainEntityType.getName(), permissionItemId, qfilters);
			}
			if (!hasPerm) {
				ValidateResult validateResult = new ValidateResult();
				LocaleString formName = FormMetadataCache.getFormConfig(getView().getFormShowParameter().getFormId())
					.getCaption();
				String msg = String.format(ResManager.loadKDString("很抱歉，您没有[%1$s][%2$s]的数据规则权限，请联系管理员。",
					FORM_OPERATE_5, BOS_FORM_METADATA), getLocaleOperateName(), formName);
				ValidationErrorInfo info =
					new ValidationErrorInfo("", "", 0, 0, "001", "", msg, ErrorLevel.FatalError);
				validateResult.addErrorInfo(info);
				result.setSuccess(false);
				result.getValidateResult().addValidateError(PERMISSION, validateResult);
			}
		}
	}

	/**
	 * Checks data rules for all selected list rows at once with an id-in filter. It does nothing
	 * when old data rules are enabled, when needSelectData is false or when no row is selected;
	 * plugin cancel and skip work as in the bill version.
	 */
	private void doDataRuleCheckInList(MainEntityType mainEntityType, OperationResult result) {
		// 启用了旧的数据规则时，不做新数据规则校验
		if (hasEnableOldDataRule()) {
			return;
		}
		if ((!needSelectData()) || (getListSelectedData().isEmpty())) {
			return;
		}
		//检查权限
		FormViewPluginProxy formViewPluginProxy =
			getView().getService(FormViewPluginProxy.class);
		BeforeDoCheckDataPermissionArgs checkArgs = new BeforeDoCheckDataPermissionArgs(this);
		checkArgs.setListSelectedData(getListSelectedData());
		formViewPluginProxy.fireBeforeCheckDataPermission(checkArgs);
		if (checkArgs.isCancel()) {
			ValidateResult validateResult = new ValidateResult();
			ValidationErrorInfo info = new ValidationErrorInfo("", "", 0, 0, "001", "", checkArgs.getCancelMessage(),
				ErrorLevel.FatalError);
			validateResult.addErrorInfo(info);
			result.setSuccess(false);
			result.getValidateResult().addValidateError(PERMISSION, validateResult);
		}
		if (checkArgs.isSkipCheckDataPermission()) {
			getOption().getVariables().put("skipCheckDataPermission", "true");
		}
		if (checkArgs.isSkipCheckDataPermission() || checkArgs.isCancel()) {
			return;
		} else {
			//获取选中行主键及用户Id
			List<Object> pks = new ArrayList<Object>(10);
			ListSelectedRowCollection collection = getListSelectedData();
			for (Object pk : collection.getPrimaryKeyValues()) {
				pks.add(pk);
			}
			long userId = Long.parseLong(RequestContext.get().getUserId());
			String bizAppId = getView().getFormShowParameter().getServiceAppId();
			QFilter[] qfilters = new QFilter[] {new QFilter("id", "in", pks.toArray())};
			final PermissionService permissionService =
				ServiceFactory.getService(PermissionService.class);
			// A single false from the service fails the whole selection; there is no per-row
			// error.
			boolean hasPerm =
				permissionService.matchDataRule(userId, bizAppId, mainEntityType.getName(), permissionItemId, qfilters);
			if (!hasPerm) {
				ValidateResult validateResult = new ValidateResult();
				LocaleString formName = FormMetadataCache.getFormConfig(getView().getFormShowParameter().getFormId())
					.getCaption();
				String msg = String.format(ResManager.loadKDString("很抱歉，您没有[%1$s][%2$s]的数据规则权限，请联系管理员。",
					FORM_OPERATE_5, BOS_FORM_METADATA), getLocaleOperateName(), formName);
				ValidationErrorInfo info =
					new ValidationErrorInfo("", "", 0, 0, "001", "", msg, ErrorLevel.FatalError);
				validateResult.addErrorInfo(info);
				result.setSuccess(false);
				result.getValidateResult().addValidateError(PERMISSION, validateResult);
			}
		}
	}

	/**
	 * Reads record 1 of the old data rule switch from cache. A missing record counts as enabled,
	 * which makes both data-rule checks return without checking.
	 */
	private static boolean hasEnableOldDataRule() {
		DynamicObjectType type = EntityMetadataCache.getDataEntityType("perm_olddataruleenable");
		Map<Object, DynamicObject> rets =
			BusinessDataReader.loadFromCache(new Object[] {1L}, type, false);
		DynamicObject dObj = rets.get(1L);
		if (dObj == null) {
			return true;
		}
		return dObj.getBoolean("enable_olddatarule");
	}

	/**
	 * Uses the permission entity when one is set, else the operation's own entity; all permission
	 * service calls go through this.
	 */
	protected String getRealPermissionEntityId() {
		return StringUtils.isNotBlank(getPermissionEntityId()) ? getPermissionEntityId() : getEntityId();
	}

	/**
	 * For a bill view the show parameter's value wins, even when blank, and the setter's value is
	 * ignored; for any other view the setter's value is returned.
	 */
	public String getPermissionEntityId() {
		if (!(getView().getFormShowParameter() instanceof BillShowParameter)) {
			return permissionEntityId;
		}
		BillShowParameter billShowParameter = (BillShowParameter)getView().getFormShowParameter();
		return billShowParameter.getPermissionEntityId();
	}

	public void setPermissionEntityId(String permissionEntityId) {
		this.permissionEntityId = permissionEntityId;
	}

	/**
	 * Checks function rights for a list. Field keys the entity does not have are dropped. A
	 * verifyOrg page-cache entry forces that organization; organization or no dimension field
	 * falls back to the main organization; an empty dimension checks organization 0. Otherwise the
	 * dimension values of the selected rows are queried and checked in one batch. A failure
	 * returns 0 and removes ishasright; success runs the data-rule check and returns 1.
	 */
	protected int checkRightInListForm(MainEntityType mainEntityType, OperationResult result) {
		if (needSelectData()) {
			List<ListSelectedRow> checkRightRows = getCheckRightRowsInList();
			if ((checkRightRows != null) && (!checkRightRows.isEmpty())) {
				//获取用户机构字段
				String dimType = mainEntityType.getPermissionControlType().getDimension();
				String dimFldKey = mainEntityType.getPermissionControlType().getDataDimensionField();
				String dimAssistFldKey = mainEntityType.getPermissionControlType().getDataAssistDimensionField();
				// A configured field that the entity does not have is treated as not configured,
				// so the query below never selects a field that does not exist.
				if (StringUtils.isNotBlank(dimFldKey) && mainEntityType.findProperty(dimFldKey) == null) {
					dimFldKey = null;
				}
				if (StringUtils.isNotBlank(dimAssistFldKey) && mainEntityType.findProperty(dimAssistFldKey) == null) {
					dimAssistFldKey = null;
				}

				//页面缓存中指定了校验组织时，按该组织校验
				Set<Long> dimFldValues = new HashSet<Long>();
				IPageCache pageCache = this.getView().getService(IPageCache.class);
				String verifyOrg = pageCache.get("verifyOrg");
				// With verifyOrg set, only that organization is checked and 1 is returned even
				// when doPermission marked the result failed; the data-rule check is not run on
				// this path.
				if ((verifyOrg != null) && (verifyOrg.trim().length() > 0)) {
					dimFldValues.add(Long.parseLong(verifyOrg));
					for (Long orgId : dimFldValues) {
						doPermission(result, getPermissionItemId(), orgId);
					}
					return 1;
				} else {
					//若控制维度为组织或数据权没有配置权限维度
					if ((StringUtils.equalsIgnoreCase(dimType, "DIM_ORG"))
					|| (StringUtils.isBlank(dimFldKey))) {
						dimType = "DIM_ORG";
						//获取主业务组织,只有主业务组织的单据能做组织维度的权限控制,否则不控
						if (StringUtils.isNotBlank(mainEntityType.getMainOrg())) {
							dimFldKey = mainEntityType.getMainOrg();
						}
					}
					if ((StringUtils.equalsIgnoreCase(dimType, "DIM_NULL")) || (StringUtils.isBlank(dimFldKey))) {
						doPermission(result, getPermissionItemId(), 0L);
						if (!result.isSuccess()) {
							getOption().removeVariable("ishasright");
							return 0;
						}
						doDataRuleCheckInList(mainEntityType, result);
						return 1;
					}
				}

				// The set removes duplicate keys; a single key uses an equality filter, several
				// keys an in filter.
				Set<Object> pkIds = new HashSet<Object>(16);

				for (ListSelectedRow row : checkRightRows) {
					final Object pkId = row.getPrimaryKeyValue();
					pkIds.add(pkId);
				}
				QFilter []filters= new QFilter[1];
				if (pkIds.size() == 1) {
					filters[0] = new QFilter("id", "=", pkIds.iterator().next());
				} else {
					filters[0] = new QFilter("id", "in", pkIds.toArray());
				}

				String algoKey = mainEntityType.getName();
				String entityName = mainEntityType.getName();
				String selectFields = "id";
				// Selects only what the check needs, e.g. dimension field org and assist field
				// dept give "id,org,dept"; the assist field is skipped when it equals the
				// dimension field.
				if (StringUtils.isNotBlank(dimFldKey)) {
					selectFields += ("," + dimFldKey);
				}
				if ((dimAssistFldKey != null) && (StringUtils.isNotBlank(dimAssistFldKey))
				&& (!dimAssistFldKey.equals(dimFldKey))) {
					selectFields += ("," + dimAssistFldKey);
				}
				String orderBys = null;
				ORM orm = ORM.create();

				List<CheckDimObjParam> dimObjParamList = new ArrayList<CheckDimObjParam>();
				try (DataSet ds = orm.queryDataSet(algoKey, entityName, selectFields, filters, orderBys)) {
					DynamicObjectCollection objs = orm.toPlainDynamicObjectCollection(ds);
					for (DynamicObject obj : objs) {
						CheckDimObjParam dimObjParam = new CheckDimObjParam();
						if (StringUtils.isNotBlank(dimFldKey)) {
							dimObjParam.setDimensionOrg(obj.getLong(dimFldKey));
							dimObjParam.setId(obj.getPkValue());
						}
						if ((StringUtils.isNotBlank(dimAssistFldKey)) && (dimAssistFldKey != null)
								&& (!dimAssistFldKey.equals(dimFldKey))) {
							dimObjParam.setAssistDimensionOrg(obj.getLong(dimAssistFldKey));
						}
						// Rows whose dimension value is null are left out of the batch.
						if (dimObjParam.getDimensionOrg() != null) {
							dimObjParamList.add(dimObjParam);
						}
					}
				}
				// When no row yields a dimension value, the dimension type itself is checked with
				// object 0.
				if (!dimObjParamList.isEmpty()) {
					doPermissionBatch(result, getPermissionItemId(), dimObjParamList);
				} else {
					doPermission(result, getPermissionItemId(), dimType, 0L);
				}
			} else {
				// An override of getCheckRightRowsInList that returns no rows leads to a check of
				// organization 0 only.
				doPermission(result, getPermissionItemId(), 0L);
			}
		} else {
			doPermission(result, getPermissionItemId(), 0L);
		}
		if (!result.isSuccess()) {
			getOption().removeVariable("ishasright");
			return 0;
		}
		doDataRuleCheckInList(mainEntityType, result);
		return 1;
	}

	/**
	 * Checks function rights from the bill model, then data rules for the shown bill only if that
	 * passed. On failure ishasright is removed and 0 is returned.
	 */
	protected int checkRightInBillForm(MainEntityType mainEntityType, OperationResult result) {
		int hasRight = checkRightInDynamicForm(mainEntityType, result);
		if (!result.isSuccess()) {
			getOption().removeVariable("ishasright");
			return 0;
		}

		doDataRuleCheckInBill(mainEntityType, result);
		return hasRight;
	}

	/**
	 * Checks function rights from the values in the view model and always returns 1; failures are
	 * only recorded in the result, so callers must read result.isSuccess.
	 */
	protected int checkRightInDynamicForm(MainEntityType mainEntityType, OperationResult result) {
		long orgId = 0;
		DynamicObject orgObject = null;

		//获取用户机构字段
		String dimType = mainEntityType.getPermissionControlType().getDimension();
		String dimFldKey = mainEntityType.getPermissionControlType().getDataDimensionField();
		String dimAssistFldKey = mainEntityType.getPermissionControlType().getDataAssistDimensionField();
		if (StringUtils.isNotBlank(dimFldKey) && mainEntityType.findProperty(dimFldKey) == null) {
			dimFldKey = null;
		}

		if (StringUtils.isNotBlank(dimAssistFldKey) && mainEntityType.findProperty(dimAssistFldKey) == null) {
			dimAssistFldKey = null;
		}

		List<CheckDimObjParam> dimObjParamList = new ArrayList<CheckDimObjParam>();
		CheckDimObjParam dimObjParam = new CheckDimObjParam();
		// An empty assist field gives assist id 0.
		if (StringUtils.isNotBlank(dimAssistFldKey)) {
			DynamicObject assistDimObj = ((DynamicObject) getView().getModel().getValue(dimAssistFldKey));
			long dimAssistObjId = assistDimObj == null ? 0 : assistDimObj.getLong("id");
			dimObjParam.setAssistDimensionOrg(dimAssistObjId);
		}
		// Unlike the list check, the main organization is used only when the dimension is
		// organization and no field is configured.
		if ((StringUtils.equalsIgnoreCase(dimType, "DIM_ORG")) && (StringUtils.isBlank(dimFldKey))) {
			//获取主业务组织,只有主业务组织的单据能做组织维度的权限控制,否则不控
			if (StringUtils.isNotBlank(mainEntityType.getMainOrg())) {
				dimFldKey = mainEntityType.getMainOrg();
			}
		}
		if ((StringUtils.equalsIgnoreCase(dimType, "DIM_NULL")) || (StringUtils.isBlank(dimFldKey))) {
			doPermission(result, getPermissionItemId(), 0L);
		} else {
			// A non-organization dimension uses the id of the referenced object; an organization
			// dimension uses the organization's key and also passes the bill key to the batch
			// check.
			if ((!StringUtils.equalsIgnoreCase(dimType, "DIM_ORG")) && (StringUtils.isNotBlank(dimFldKey))) {
				// 获取表单中维度属性值
				DynamicObject dimObj = ((DynamicObject) getView().getModel().getValue(dimFldKey));
				long dimObjId = dimObj == null ? 0 : dimObj.getLong("id");
				dimObjParam.setDimensionOrg(dimObjId);
			} else {
				orgObject = (DynamicObject) getView().getModel().getValue(dimFldKey);
				orgId = orgObject == null ? 0 : ((Long) orgObject.getPkValue()).longValue();
				dimObjParam.setDimensionOrg(orgId);
				dimObjParam.setId(getView().getModel().getDataEntity().getPkValue());
			}
			// Only a positive dimension id goes to the batch check, e.g. an empty organization
			// field gives 0 and the dimension type is checked with object 0.
			if ((dimObjParam.getDimensionOrg()) != null && (dimObjParam.getDimensionOrg() > 0)) {
				dimObjParamList.add(dimObjParam);
				doPermissionBatch(result, getPermissionItemId(), dimObjParamList);
			} else {
				doPermission(result, getPermissionItemId(), dimType, 0L);
			}
		}
		return 1;
	}

	/**
	 * A non-null empty list from the checker means every object passed; null or any returned entry
	 * fails the whole result with one fatal error and writes an over-permission security log.
	 */
	private void doPermissionBatch(OperationResult result, String permissionItemId,
								   List<CheckDimObjParam> dimObjParamList) {
		List<CheckDimObjParam> checkList = checkFunctionPermissionBatch(permissionItemId, dimObjParamList);
		if ((checkList != null && checkList.isEmpty())) {
			return;
		}
		String msg = ResManager.loadResFormat(getNoOperatePermissionMsgType(), FORM_OPERATE_5, BOS_FORM_METADATA,
				new Object[]{FormMetadataCache.getFormConfig(getEntityId()).getCaption().toString(), getOperateName()});
		ValidateResult validateResult = new ValidateResult();
		ValidationErrorInfo info = new ValidationErrorInfo("", "", 0, 0, "001", "", msg,
				ErrorLevel.FatalError);
		validateResult.addErrorInfo(info);
		result.setSuccess(false);
		result.getValidateResult().addValidateError(PERMISSION, validateResult);
		LogPrintUtil.writeLog(SecurityTypeEnum.OVERPERMISSION, buildLogInfo(msg, this.mainOrgId));
	}

	/**
	 * Uses the app number from the show parameter as passed, unlike the single-object checks,
	 * which convert it to an app id first.
	 */
	protected List<CheckDimObjParam> checkFunctionPermissionBatch(String permissionItemId,
																  List<CheckDimObjParam> dimObjParamList) {
		long userId = Long.parseLong(RequestContext.get().getUserId());
		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		String bizAppId = getView().getFormShowParameter().getCheckRightAppId();
		return permissionService.checkPermissionBatch(userId, bizAppId, getRealPermissionEntityId(), permissionItemId, dimObjParamList);
	}

	/**
	 * Returns false here; nothing in this class calls it.
	 */
	protected Boolean isAllUserApp() {
		return false;
	}
	/**
	 * Uses the app id from the show parameter, or looks it up by the permission entity's form
	 * number when that is blank.
	 */
	protected boolean hasNewPermission() {
		long userId = Long.parseLong(RequestContext.get().getUserId());
		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		String appId = getCheckRightAppId();
		BizAppService service = ServiceFactory.getService(BizAppService.class);
		String bizAppId = StringUtils.isBlank(appId) ? service.getAppIdByFormNum(getRealPermissionEntityId())
				: appId;
		return permissionService.hasNewPermission(userId, bizAppId, getRealPermissionEntityId());
	}

	/**
	 * Checks the permission item for one organization under the organization dimension; 1 means
	 * allowed.
	 */
	protected int checkFunctionPermission(long orgId, String permissionItemId) {
		long userId = Long.parseLong(RequestContext.get().getUserId());
		
		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		String bizAppId = getCheckRightAppId();

		return permissionService.checkPermission(userId, "DIM_ORG", orgId, bizAppId, getRealPermissionEntityId(),
				permissionItemId);
	}

	/**
	 * Checks several organizations in one call under the organization dimension, passing the app
	 * number from the show parameter.
	 */
	protected int checkFunctionPermission(List<Long> orgIds, String permissionItemId) {
		long userId = Long.parseLong(RequestContext.get().getUserId());

		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		String bizAppId = getView().getFormShowParameter().getCheckRightAppId();

		return permissionService.checkPermission(userId, "DIM_ORG", orgIds, bizAppId,
				getRealPermissionEntityId(), permissionItemId);
	}

	/**
	 * Checks the permission item for one object of the given dimension type; 1 means allowed.
	 */
	protected int checkFunctionPermission(String permissionItemId, String dimType, long dimObjId) {
		long userId = Long.parseLong(RequestContext.get().getUserId());

		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		String bizAppId = getCheckRightAppId();

		return permissionService.checkPermission(userId, dimType, dimObjId, bizAppId, getRealPermissionEntityId(),
				permissionItemId);
	}

	/**
	 * Checks several objects of the given dimension type in one call, passing the app number from
	 * the show parameter.
	 */
	protected int checkFunctionPermission(String permissionItemId, String dimType, List<Long> dimObjIds) {
		long userId = Long.parseLong(RequestContext.get().getUserId());

		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		String bizAppId = getView().getFormShowParameter().getCheckRightAppId();

		return permissionService.checkPermission(userId, dimType, dimObjIds, bizAppId,
				getRealPermissionEntityId(), permissionItemId);
	}

	/**
	 * Returns true without asking the service when no permission item is set; a null mainOrgId is
	 * checked as organization 0.
	 */
	protected boolean checkFunctionPerm() {
		if (StringUtils.isBlank(permissionItemId)) {
			return true;
		}
		long userId = Long.parseLong(RequestContext.get().getUserId());

		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		String bizAppId = getCheckRightAppId();

		int ret = permissionService.checkPermission(userId, "DIM_ORG",
				this.mainOrgId == null ? 0 : this.mainOrgId.longValue(), bizAppId, getRealPermissionEntityId(),
				permissionItemId);
		return ret == 1;
	}

	/**
	 * Checks one object of a dimension and on failure adds a fatal error under the permission key,
	 * marks the result failed and writes a security log; repeated failures add more errors.
	 */
	private void doPermission(OperationResult result, String permissionItemId, String dimType, long dimObjId) {
		int ret = checkFunctionPermission(permissionItemId, dimType, dimObjId);
		if (ret != 1) {
			String msg = ResManager.loadResFormat(getNoOperatePermissionMsgType(), FORM_OPERATE_5,
					BOS_FORM_METADATA,
					new Object[] { FormMetadataCache.getFormConfig(this.getEntityId()).getCaption().toString(),
							getOperateName() });
			ValidateResult validateResult = new ValidateResult();
			ValidationErrorInfo info = new ValidationErrorInfo("", "", 0, 0, "001", "", msg, ErrorLevel.FatalError);
			validateResult.addErrorInfo(info);
			result.setSuccess(false);
			result.getValidateResult().addValidateError(PERMISSION, validateResult);
			LogPrintUtil.writeLog(SecurityTypeEnum.OVERPERMISSION, buildLogInfo(msg, this.mainOrgId));
		}
	}

	/**
	 * Same as the single-object version but checks several objects of one dimension in one call.
	 */
	private void doPermission(OperationResult result, String permissionItemId, String dimType, List<Long> dimObjIds) {
		int ret = checkFunctionPermission(permissionItemId, dimType, dimObjIds);
		if (ret != 1) {
			String msg = ResManager.loadResFormat(getNoOperatePermissionMsgType(), FORM_OPERATE_5,
					BOS_FORM_METADATA,
					new Object[] { FormMetadataCache.getFormConfig(this.getEntityId()).getCaption().toString(),
							getOperateName() });
			ValidateResult validateResult = new ValidateResult();
			ValidationErrorInfo info = new ValidationErrorInfo("", "", 0, 0, "001", "", msg, ErrorLevel.FatalError);
			validateResult.addErrorInfo(info);
			result.setSuccess(false);
			result.getValidateResult().addValidateError(PERMISSION, validateResult);
			LogPrintUtil.writeLog(SecurityTypeEnum.OVERPERMISSION, buildLogInfo(msg, this.mainOrgId));
		}
	}

	/**
	 * Checks one organization; a failure is recorded the same way as in the dimension versions.
	 */
	protected void doPermission(OperationResult result, String permissionItemId, long orgId) {
		int ret = checkFunctionPermission(orgId, permissionItemId);
		if (ret != 1) {
			String msg = ResManager.loadResFormat(getNoOperatePermissionMsgType(), FORM_OPERATE_5,
					BOS_FORM_METADATA,
					new Object[] { FormMetadataCache.getFormConfig(this.getEntityId()).getCaption().toString(),
							getOperateName() });
			ValidateResult validateResult = new ValidateResult();
			ValidationErrorInfo info = new ValidationErrorInfo("", "", 0, 0, "001", "", msg, ErrorLevel.FatalError);
			validateResult.addErrorInfo(info);
			result.setSuccess(false);
			result.getValidateResult().addValidateError(PERMISSION, validateResult);
			LogPrintUtil.writeLog(SecurityTypeEnum.OVERPERMISSION, buildLogInfo(msg, this.mainOrgId));
		}
	}

	/**
	 * Checks several organizations in one call; one failed return fails the result once.
	 */
	protected void doPermission(OperationResult result, String permissionItemId, List<Long> orgIds) {
		int ret = checkFunctionPermission(orgIds, permissionItemId);
		if (ret != 1) {
			String msg = ResManager.loadResFormat(getNoOperatePermissionMsgType(), FORM_OPERATE_5,
					BOS_FORM_METADATA,
					new Object[] { FormMetadataCache.getFormConfig(this.getEntityId()).getCaption().toString(),
							getOperateName() });
			ValidateResult validateResult = new ValidateResult();
			ValidationErrorInfo info = new ValidationErrorInfo("", "", 0, 0, "001", "", msg, ErrorLevel.FatalError);
			validateResult.addErrorInfo(info);
			result.setSuccess(false);
			result.getValidateResult().addValidateError(PERMISSION, validateResult);
			LogPrintUtil.writeLog(SecurityTypeEnum.OVERPERMISSION, buildLogInfo(msg, this.mainOrgId));
		}
	}

	/**
	 * Looks up the name of a permission control type by number; returns null when nothing matches
	 * or the name is null.
	 */
	private String getControlTypeName(String dimType) {
		String name = null;
		QFilter q = new QFilter("number", "=", dimType);
		QFilter[] qs = { q };
		Map<Object, DynamicObject> types = BusinessDataReader.loadFromCache("perm_ctrltype", qs);
		// With several matches the first value of the map is taken, so which one wins follows the
		// map's order.
		DynamicObject type = types.size() > 0 ? (DynamicObject) types.values().toArray()[0] : null;
		if ((type != null) && (type.getString("name") != null)) {
			name = type.getString("name");
		}
		return name;
	}

	/**
	 * Looks up a permission item's name by id, with the same first-match and null rules as the
	 * control-type lookup.
	 */
	private String getPermissionItemName(String permissionItemId) {
		String name = null;
		QFilter q = new QFilter("id", "=", permissionItemId);
		QFilter[] qs = { q };
		Map<Object, DynamicObject> items = BusinessDataReader.loadFromCache("perm_permitem", qs);
		DynamicObject item = items.size() > 0 ? (DynamicObject) items.values().toArray()[0] : null;
		if ((item != null) && (item.getString("name") != null)) {
			name = item.getString("name");
		}
		return name;
	}

	/**
	 * 待删除
	 */
	@Deprecated
	protected Map<Long, List<Object>> getListSelectOrgList(ListSelectedRowCollection selectedRows) {
		// Groups selected row keys by each row's main organization; rows without an organization
		// share the null key.
		Map<Long, List<Object>> orgRows = new HashMap<Long, List<Object>>();

		Iterator<ListSelectedRow> iterator = selectedRows.iterator();
		while (iterator.hasNext()) {
			ListSelectedRow row = iterator.next();
			Long rowOrgId = row.getMainOrgId();
			List<Object> list = orgRows.get(rowOrgId);
			if (list == null) {
				list = new ArrayList<>();
				orgRows.put(rowOrgId, list);
			}
			list.add(row.getPrimaryKeyValue());
		}
		return orgRows;
	}

	/**
	 * 获取列表要校验权限的行。 子类可以重写此方法自定义某些行不需要校验权限
	 */
	protected List<ListSelectedRow> getCheckRightRowsInList() {
		// Returns a new list, so an override can filter rows without changing the selection; a
		// null selection gives an empty list.
		List<ListSelectedRow> list = new ArrayList<>();
		if (getListSelectedData() != null) {
			list.addAll(getListSelectedData());
		}
		return list;
	}

	/**
	 * Shows the failed result in the view; subclasses may override how a rights failure is
	 * reported.
	 */
	protected void doFailCheckRight(OperationResult result) {
		getView().showOperationResult(result);
	}

	protected void clearEntryRows() {
		// Loads entity metadata without the cache and acts only on entry entities, skipping the
		// header and other entity types.
		MainEntityType dt = EntityMetadataCache.getDataEntityTypeNoCache(getEntityId());
		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
		Map<String, EntityType> entityMap = dt.getAllEntities();
		Iterator<Map.Entry<String, EntityType>> it = entityMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, EntityType> en = it.next();
			EntityType et = en.getValue();
			if ((et instanceof EntryType)) {
				EntryType entryType = (EntryType) et;
				String entryKey = entryType.getName();
				// Every entry of the entity gets the same selectRows call with the row value -1.
				proxy.selectRows(entryKey, new int[] { -1 }, -1);
			}
		}
	}

	private DynamicObjectCollection getDataEntities() {
		// Returns an empty collection unless the bill parameter enables the sign organization;
		// then a bill view gives its current entity and a list view its selected rows loaded from
		// cache.
		DynamicObjectCollection entities = new DynamicObjectCollection();
		BillParam billParam = ParameterHelper.getBillParam(getEntityId());
		if ((billParam != null) && (billParam.getOverallParam() != null)
				&& (billParam.getOverallParam().isEnableSignOrg())) {
			if ((getView() instanceof IBillView)) {
				entities.add(getView().getModel().getDataEntity());
			} else if ((getView() instanceof IListView)) {
				Object[] selectedPkValues = ((IListView) getView()).getSelectedRows().getPrimaryKeyValues();
				Map<Object, DynamicObject> dataMap = BusinessDataReader.loadFromCache(selectedPkValues,
						EntityMetadataCache.getDataEntityType(getEntityId()));
				entities.addAll(dataMap.values());
			}
		}
		return entities;
	}

	/**
	 * 通过msg构建AppLogInfo
	 */
	@Deprecated
	protected AppLogInfo buildLogInfo(String msg, Long orgId) {
		// Same as buildOpLogInfo but typed as AppLogInfo; used for error entries and security
		// logs.
		final AppLogInfo logInfo = buildLog(orgId);
		logInfo.setOpDescription(msg);
		return logInfo;
	}

	/**
	 * 通过翻译语义构建日志
	 */
	protected OpLogAppInfo buildLogInfo(Long orgId, MultiLangEnumBridge descBridge, String... args) {
		// Builds a log entry whose description is a translatable text with arguments, so it can be
		// shown in the reader's language.
		final OpLogAppInfo logInfo = buildLog(orgId);
		logInfo.setOpDesc(descBridge, args);
		return logInfo;
	}

	/**
	 * Builds a log entry with a fixed description text, used in detail mode.
	 */
	protected OpLogAppInfo buildOpLogInfo(Long orgId, String msg) {
		final OpLogAppInfo logInfo = buildLog(orgId);
		logInfo.setOpDescription(msg);
		return logInfo;
	}

	/**
	 * Fills the parts shared by every log entry: user, app, entity, organization, time, client,
	 * operation name and, for bill views, the bill number. The app id comes from the app number;
	 * otherwise it is looked up from the bill form id taken from the list or bill show parameter,
	 * or from the form id.
	 */
	private OpLogAppInfo buildLog(Long orgId) {
		final OpLogAppInfo logInfo = new OpLogAppInfo();
		logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
		String appNumber = getView().getFormShowParameter().getAppId();
		// The default " " is blank, so an unknown or missing app number falls through to the
		// form-number lookup below.
		String appId = " ";
		if (StringUtils.isNotEmpty(appNumber)) {
			final AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
			if (null != appInfo) {
				appId = appInfo.getId();
			}
		}
		if (StringUtils.isBlank(appId)) {
			final BizAppService bizAppService =
					ServiceFactory.getService(BizAppService.class);
			String billFormId = "";
			if (getView().getFormShowParameter() instanceof ListShowParameter) {
				ListShowParameter param = (ListShowParameter) getView().getFormShowParameter();
				billFormId = param.getBillFormId();
			} else if (getView().getFormShowParameter() instanceof BillShowParameter) {
				BillShowParameter param = (BillShowParameter) getView().getFormShowParameter();
				billFormId = param.getFormId();
			} else {
				billFormId = getView().getFormShowParameter().getFormId();
			}
			if (StringUtils.isNotBlank(billFormId)) {
				appId = bizAppService.getAppIdByFormNum(billFormId);
			}
		}
		logInfo.setBizAppID(appId);
		logInfo.setBizObjID(getEntityId());
		// A null or 0 organization is replaced by the request's organization, e.g. orgId 0 logs
		// the current user's organization.
		if ((null != orgId) && (Long.compare(0L, orgId) != 0)) {
			logInfo.setOrgID(orgId);
		} else {
			logInfo.setOrgID(RequestContext.get().getOrgId());
		}

		TimeService timeService = new TimeService();
		logInfo.setOpTime(timeService.getCurrentSystemTime());
		logInfo.setClientType(RequestContext.get().getClient());
		logInfo.setClientIP(RequestContext.get().getLoginIP());

		logInfo.setOpName(getOperateKey(), getLogOperateName_CN());
		// Reading the bill number is guarded so a model error only drops the keyword and modified
		// bill number instead of losing the log entry.
		try {
			if (((getView() instanceof IBillView)) && (getView().getModel() != null)
					&& ((getView().getModel().getDataEntityType() instanceof BillEntityType))) {
				BillEntityType mainEntityType = (BillEntityType) getView().getModel().getDataEntityType();
				String billNoKey = mainEntityType.getBillNo();
				if ((StringUtils.isNotBlank(billNoKey)) && (mainEntityType.getProperty(billNoKey) != null)) {
					Object billno = getView().getModel().getValue(billNoKey);
					if (StringUtils.isNotBlank(billno)) {
						logInfo.setModifyBillNo(billno.toString());
						logInfo.setKeyWord(billno.toString());
					}
				}
			}
		} catch (Exception e) {
			log.error("addlog with modifybillno err," + e.getMessage(), e);
		}
		return logInfo;
	}

	/**
	 * 设置中断的意向锁相关逻辑，预防业务点中断后相关意向锁失效
	 *
	 * @param opResult 操作结果
	 */
	private void repairIntentLocks(OperationResult opResult) {
		// Requests the intent lock for the current bill again after invokeOperation. Save, Submit
		// and Audit are skipped when they succeeded and always apply when they failed; other
		// operations apply only when their key is among the entity's network-control operations.
		// Locks are requested only when intent locks are open and the view is a bill view; any
		// exception is logged as a warning.
		if (opResult == null) {
			return;
		}
		try {
			if (opResult.isSuccess() && isSpecialOperation()) {
				//业务点处理中已自行处理锁相关逻辑，此处不再处理
				return;
			}
			boolean applyIntentLock = false;
			if (isSpecialOperation()) {
				applyIntentLock = true;
			} else {
				Map<String, List<Map<String, Object>>> netCtrlOperates = EntityMetadataCache.getDataEntityNetCtrlOperate(getEntityId());
				for (Map.Entry<String, List<Map<String, Object>>> entry : netCtrlOperates.entrySet()) {
					final List<Map<String, Object>> value = entry.getValue();
					for (Map<String, Object> operateMap : value) {
						if (StringUtils.equals(String.valueOf(operateMap.get("operationKey")), getOperateKey())) {
							applyIntentLock = true;
							break;
						}
					}
				}
			}
			Object pkValue = getView().getModel().getDataEntity().getPkValue();
			if (CoreMutexHelper.isOpenIntentLocks() && applyIntentLock && (getView() instanceof IBillView)){
				CoreMutexHelper.requireIntent(getView(), getEntityId(), String.valueOf(pkValue), new StringBuilder());
			}
		} catch (Exception e) {
			log.warn("repairIntentLocks failed", e);
		}
	}

	/**
	 * Compares exact class names, so a subclass of Save, Submit or Audit is not treated as
	 * special.
	 */
	private boolean isSpecialOperation() {
		//此实现不能完全保证，仅为简单处理Save,Submit,Audit三个常用特殊业务点
		return StringUtils.equals(this.getClass().getName(), "kd.bos.entity.operate.Save")
				|| StringUtils.equals(this.getClass().getName(), "kd.bos.entity.operate.Submit")
				|| StringUtils.equals(this.getClass().getName(), "kd.bos.entity.operate.Audit");
	}

	/**
	 * 获取无操作权限的提示信息模板
	 */
	private String getNoOperatePermissionMsgType() {
		// Message template whose %1 and %2 are filled with the form caption and the operation name
		// by the loadResFormat calls.
		return ResManager.loadKDString("无“%1”的“%2”权限，请联系管理员。", "FormOperate_6", BOS_FORM_METADATA);
	}

	/**
	 * 判断form是pc端还是移动端
	 * @param formView 表单视图
	 * @return "pc" 或 "mob"
	 */
	protected String getScene(IFormView formView) {
		// The four mobile model types give "mob"; any other value, including null, gives "pc".
		String modelType = formView.getFormShowParameter().getFormConfig().getModelType();
		String scene = null;
		if ("mobilebase".equalsIgnoreCase(modelType) || "mobilebill".equalsIgnoreCase(modelType)
			|| "mobileform".equalsIgnoreCase(modelType) || "mobilelist".equalsIgnoreCase(modelType)) {
			scene = "mob";
		} else {
			scene = "pc";
		}
		return scene;
	}

	/**
	 * One facade per operation instance, used by execute for its hook codes and by hasRight for
	 * the rights check.
	 */
	private MsFormFacade facade = new MsFormFacade();

}
