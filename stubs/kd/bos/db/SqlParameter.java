// Stand-in for the platform's SQL parameter: a value bound with its java.sql.Types code.
package kd.bos.db;

public class SqlParameter {
    final int dbType;
    final Object value;

    public SqlParameter(String name, int dbType, Object value) {
        this.dbType = dbType;
        this.value = value;
    }
}
