// Stand-in for the platform's facade result: what a service that takes an operation over answers.
package kd.bos.facade;

public class FacadeResult {
    private final boolean success;
    private final int code;

    public FacadeResult(boolean success, int code) {
        this.success = success;
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }
}
