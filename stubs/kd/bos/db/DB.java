// Stand-in for the platform's database access: runs SQL through JDBC, by default on an in-memory H2 database per route.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class DB {
    private static final Map<String, Connection> CONNECTIONS = new HashMap<>();

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return query(route, sql.sql.toString(), sql.params.toArray(), handler);
    }

    public static <T> T query(DBRoute route, String sql, SqlParameter[] params, ResultSetHandler<T> handler) {
        return query(route, sql, (Object[]) params, handler);
    }

    /** Runs an insert, update or delete; gives the count of rows it changed. */
    public static int update(DBRoute route, String sql, Object... params) {
        try (PreparedStatement ps = prepare(route, sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = prepare(route, sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private static PreparedStatement prepare(DBRoute route, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = connection(route.key).prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            if (params[i] instanceof SqlParameter p) {
                ps.setObject(i + 1, p.value, p.dbType);
            } else {
                ps.setObject(i + 1, params[i]);
            }
        }
        return ps;
    }

    /** Opens the route's database on first use and runs its schema scripts db/<route>.sql and db/<route>-stubs.sql. */
    private static synchronized Connection connection(String route) throws SQLException {
        Connection conn = CONNECTIONS.get(route);
        if (conn == null) {
            conn = DriverManager.getConnection(System.getProperty("db.url." + route, "jdbc:h2:mem:" + route + ";DB_CLOSE_DELAY=-1"));
            for (String script : new String[] {"db/" + route + ".sql", "db/" + route + "-stubs.sql"}) {
                if (DB.class.getClassLoader().getResource(script) != null) {
                    try (Statement st = conn.createStatement()) {
                        st.execute("runscript from 'classpath:/" + script + "'");
                    }
                }
            }
            CONNECTIONS.put(route, conn);
        }
        return conn;
    }
}
