// Stand-in for the platform's text resources: gives the default text it is given, with the arguments filled in.
package kd.bos.dataentity.resource;

public class ResManager {
    /** Formats with String.format when arguments are given. */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }

    /** Fills %1, %2, … with the arguments. */
    public static String loadResFormat(String text, String resId, String project, Object... args) {
        String result = text;
        for (int i = args.length; i > 0; i--) {
            result = result.replace("%" + i, String.valueOf(args[i - 1]));
        }
        return result;
    }
}
