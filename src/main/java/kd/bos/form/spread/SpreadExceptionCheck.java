package kd.bos.form.spread;

/**
 * Decides which exceptions of a spread action a dispatch logs and passes over.
 */
public class SpreadExceptionCheck {
    /**
     * A NullPointerException (a handler reading post data the event does not carry) is caught, so
     * the other actions still run; any other exception reaches the caller.
     */
    public static boolean isNeedCatchException(Exception e) {
        return e instanceof NullPointerException;
    }
}
