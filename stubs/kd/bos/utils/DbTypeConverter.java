// Stand-in for the platform's db type converter: turns a value into the Java type of a java.sql.Types code.
package kd.bos.utils;

import java.sql.Types;

public class DbTypeConverter {
    /** Gives the value unchanged when the type is not a number or text type, or it does not convert. */
    public static Object safeConvert(int dbType, Object value) {
        if (value == null) {
            return null;
        }
        try {
            switch (dbType) {
                case Types.BIGINT:
                    return Long.valueOf(value.toString());
                case Types.INTEGER:
                    return Integer.valueOf(value.toString());
                case Types.VARCHAR:
                case Types.CHAR:
                    return value.toString();
                default:
                    return value;
            }
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
