// Stand-in for the platform's database route: names the database a statement runs on.
package kd.bos.db;

public class DBRoute {
    public static final DBRoute meta = new DBRoute("meta");

    final String key;

    private DBRoute(String key) {
        this.key = key;
    }
}
