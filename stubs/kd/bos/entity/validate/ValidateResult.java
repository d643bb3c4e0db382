// Stand-in for the entity module's validation result: the errors one validator found.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResult {
    private String validatorKey;
    private final List<ValidationErrorInfo> errorInfos = new ArrayList<>();

    public String getValidatorKey() {
        return validatorKey;
    }

    public void setValidatorKey(String validatorKey) {
        this.validatorKey = validatorKey;
    }

    public void addErrorInfo(ValidationErrorInfo info) {
        errorInfos.add(info);
    }

    public List<ValidationErrorInfo> getAllErrorInfo() {
        return errorInfos;
    }
}
