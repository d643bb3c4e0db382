// Stand-in for the platform's SQL builder: SQL text with its parameters in order.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {
    final StringBuilder sql = new StringBuilder();
    final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String sql, Object... params) {
        this.sql.append(sql);
        Collections.addAll(this.params, params);
        return this;
    }

    /** Writes {@code field in (?, ?, …)} with one parameter a value. */
    public SqlBuilder appendIn(String field, Object... values) {
        sql.append(field).append(" in (").append(String.join(", ", Collections.nCopies(values.length, "?"))).append(')');
        Collections.addAll(params, values);
        return this;
    }
}
