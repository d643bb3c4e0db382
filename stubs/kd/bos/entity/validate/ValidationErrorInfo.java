// Stand-in for the entity module's validation error: record, row, error code, message and level.
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.IOperateInfo;

public class ValidationErrorInfo implements IOperateInfo {
    private final Object pkValue;
    private final String message;
    private final ErrorLevel level;

    /**
     * Ignores entry key, indexes, code and title, which the platform keeps.
     */
    public ValidationErrorInfo(String pkValue, String entryPkValue, int dataEntityIndex, int rowIndex,
            String errorCode, String title, String message, ErrorLevel level) {
        this.pkValue = pkValue;
        this.message = message;
        this.level = level;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public String getMessage() {
        return message;
    }

    public ErrorLevel getLevel() {
        return level;
    }
}
