// Stand-in for the platform's error code table: the codes the module raises and checks.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode metaNotFound = new ErrorCode("bos.metaNotFound");
}
