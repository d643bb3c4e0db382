/*
 * Carries one spreadsheet request's data from the client to server-side handlers. postBack fills
 * the selection bounds and the selected rows and columns from a posted map, accepting Integer or
 * numeric String values. setValues fills the cell values and the sheet index, and invoke
 * parameters hold request-specific arguments as a map or a list. Integer fields start at -1, which
 * stays in place whenever the client sent nothing usable.
 */
package kd.bos.form.spread;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.beanutils.BeanUtils;

/**
 * 前台传递到服务端的参数实体
 */
@SdkPublic
public class SpreadPostDataInfo {

    private static final String CONSTANT_VALUES = "values";

    /**
     * -1 remains when postBack finds no startRow, or a value that is neither Integer nor String;
     * the other bound fields follow the same rule.
     */
    private int startRow = -1;

    private int startCol = -1;

    private int endRow = -1;

    private int endCol = -1;

    private int selcIndex = -1;

    private int oprtCount = -1;

    private List<Integer> selRows;

    private List<Integer> selCols;

    /**
     * Set only by setValues from the "si" key; it stays -1 otherwise.
     */
    private int sheetIndex = -1;

    private List<LinkedHashMap<String, Object>> values;

    private LinkedHashMap<String, Object> invokeParams;

    private List<?> invokeListParams;

    public int getSheetIndex() {
        return this.sheetIndex;
    }

    public LinkedHashMap<String, Object> getInvokeParams() {
        return this.invokeParams;
    }

    public void setInvokeParams(LinkedHashMap<String, Object> invokeParams) {
        this.invokeParams = invokeParams;
    }

    public List<LinkedHashMap<String, Object>> getValues() {
        return this.values;
    }

    /**
     * Casts to whatever type the caller assigns, so a wrong type fails at the call site with
     * ClassCastException. Throws NullPointerException when no invoke parameters were set.
     */
    public <T> T getInvokeParamValue(String key) {
        return (T) this.getInvokeParams().get(key);
    }

    public void setValues(LinkedHashMap<String, Object> values) {
        // The "values" entry must be a list of maps; a missing or null entry leaves the current
        // values untouched.
        if (values != null && values.containsKey(CONSTANT_VALUES)) {
            if (values.get(CONSTANT_VALUES) != null) {
                this.values = (List<LinkedHashMap<String, Object>>) values.get(CONSTANT_VALUES);
            }
        }

        if (values != null && values.containsKey("si")) {
            // Accepts any value whose text is an integer: for example, 2 and "2" both give 2.
            // Other text throws NumberFormatException.
            this.sheetIndex = Integer.parseInt(values.get("si").toString());
        }
    }

    public int getStartRow() {
        return this.startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public int getStartCol() {
        return this.startCol;
    }

    public void setStartCol(int startCol) {
        this.startCol = startCol;
    }

    public int getEndRow() {
        return this.endRow;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }

    public int getEndCol() {
        return this.endCol;
    }

    public void setEndCol(int endCol) {
        this.endCol = endCol;
    }

    public int getSelcIndex() {
        return this.selcIndex;
    }

    public void setSelcIndex(int selcIndex) {
        this.selcIndex = selcIndex;
    }

    public int getOprtCount() {
        return this.oprtCount;
    }

    public void setOprtCount(int oprtCount) {
        this.oprtCount = oprtCount;
    }

    public List<Integer> getSelRows() {
        return this.selRows;
    }

    public void setSelRows(List<Integer> selRows) {
        this.selRows = selRows;
    }

    public List<Integer> getSelCols() {
        return this.selCols;
    }

    public void setSelCols(List<Integer> selCols) {
        this.selCols = selCols;
    }

    public List<?> getInvokeListParams() {
        return this.invokeListParams;
    }

    public void setInvokeListParams(List<?> invokeListParams) {
        this.invokeListParams = invokeListParams;
    }

    /**
     * 数据从前端往后端传的时候，把提交的参数转换为本对象
     */
    @SdkInternal
    public static SpreadPostDataInfo postBack(Map<String, Object> postData) {
        // A null map gives an instance with all defaults; the selection lists stay null when
        // absent.
        if (postData == null) {
            return new SpreadPostDataInfo();
        }
        SpreadPostDataInfo info = new SpreadPostDataInfo();
        info.setStartRow(convertToInteger(postData.get("startRow"), info.startRow));
        info.setStartCol(convertToInteger(postData.get("startCol"), info.startCol));
        info.setEndRow(convertToInteger(postData.get("endRow"), info.endRow));
        info.setEndCol(convertToInteger(postData.get("endCol"), info.endCol));
        info.setSelcIndex(convertToInteger(postData.get("selcIndex"), info.selcIndex));
        info.setOprtCount(convertToInteger(postData.get("oprtCount"), info.oprtCount));

        // Passing the current field as the default keeps null when the key is missing or is not a
        // list.
        info.setSelRows(convertToIntegerList(postData.get("selRows"), info.selRows));
        info.setSelCols(convertToIntegerList(postData.get("selCols"), info.selCols));
        return info;
    }

    /**
     * 方法不建议使用
     */
    @Deprecated
    @SdkInternal
    public static SpreadPostDataInfo convertMap2SpreadPostDataInfo(Object postData) {
        // Copies map entries onto matching setters by name through BeanUtils. The two checked
        // reflection failures are rethrown wrapped in RuntimeException, and a non-map argument
        // fails the cast.
        SpreadPostDataInfo bean = new SpreadPostDataInfo();
        if (postData != null) {
            try {
                BeanUtils.populate(bean, (Map<String, Object>) postData);
                bean.setSelRows(convertListType(bean.getSelRows()));
                bean.setSelCols(convertListType(bean.getSelCols()));
            } catch (IllegalAccessException e) {
                throw new RuntimeException("convert exception:", e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("convert exception:", e);
            }
        }
        return bean;
    }


    /**
     * 专门用于本类中的map转化时使用
     */
    private static List<Integer> convertListType(List<Integer> list) {
        if (list == null) {
            return null;
        }
        List<Integer> tempList = new ArrayList<>();
        // Elements are tested at runtime because generics are erased and a populated list need not
        // hold Integer. Other non-null elements are parsed from their text, so Long 5 becomes 5
        // and "7" becomes 7, and nulls are dropped.
        for (Object object : list) {
            if (object instanceof Integer) {
                tempList.add((Integer) object);
                continue;
            }

            if (object != null) {
                tempList.add(Integer.parseInt(object.toString()));
            }
        }
        return tempList;
    }

    /**
     * 把list集合转化为LIst<Integer>
     */
    private static List<Integer> convertToIntegerList(Object value, List<Integer> def) {
        if (value == null) {
            return def;
        }

        if (value instanceof List) {
            List<Integer> tempList = new ArrayList<>(8);
            List<?> list = (List<?>) value;
            // Only Integer and String elements are kept, so [1, "2", 3.0] becomes [1, 2]; a
            // non-numeric string throws NumberFormatException.
            for (Object object : list) {
                if (object instanceof Integer) {
                    tempList.add((Integer) object);
                } else if (object instanceof String) {
                    tempList.add(Integer.parseInt((String) object));
                }
            }
            return tempList;
        }
        return def;
    }

    /**
     * Returns Integer values as they are and parses Strings, so "3" gives 3. Other types, such as
     * Long or Double, fall back to def, and non-numeric text throws NumberFormatException.
     */
    private static int convertToInteger(Object value, int def) {
        if (value == null) {
            return def;
        }
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof String) {
            return Integer.parseInt((String) value);
        }
        return def;
    }
}
