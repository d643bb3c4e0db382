package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.operate.IOperate;
import kd.bos.form.IFormView;

/**
 * An operation on a form: its key, name and entity from the op meta, the view it runs on, its
 * option, the parameters it was invoked with and its trace log.
 */
public abstract class AbstractOperate implements IOperate {
    private String operateKey;
    private LocaleString operateName;
    private String entityId;
    private IFormView view;
    private final OperateOption option = new OperateOption();
    private final Map<String, Object> parameter = new HashMap<>();
    private final OperateLog operateLog = new OperateLog();

    @Override
    public void initialize(Map<String, Object> opMeta) {
        operateKey = (String) opMeta.get("key");
        operateName = LocaleFromOpMeta(opMeta, "name");
        entityId = (String) opMeta.get("entityId");
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public LocaleString getOperateName() {
        return operateName;
    }

    public String getEntityId() {
        return entityId;
    }

    public OperateOption getOption() {
        return option;
    }

    /** What the operation was invoked with, e.g. "sourceName". */
    public Map<String, Object> getParameter() {
        return parameter;
    }

    public OperateLog getOperateLog() {
        return operateLog;
    }

    /**
     * The op meta value under key as a LocaleString: one as it is, a language to text map, or a
     * plain text. Null when there is none.
     */
    @SuppressWarnings("unchecked")
    protected LocaleString LocaleFromOpMeta(Map<String, Object> opMeta, String key) {
        Object value = opMeta.get(key);
        if (value == null || value instanceof LocaleString) {
            return (LocaleString) value;
        }
        if (value instanceof Map) {
            LocaleString text = new LocaleString();
            text.putAll((Map<String, String>) value);
            return text;
        }
        return new LocaleString(value.toString());
    }
}
