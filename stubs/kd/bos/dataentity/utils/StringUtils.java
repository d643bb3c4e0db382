// Stand-in for the platform's string helpers: hands on to commons-lang3, adding the Object overload the module calls.
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
    public static boolean isNotBlank(Object s) {
        return s != null && isNotBlank(s.toString());
    }
}
