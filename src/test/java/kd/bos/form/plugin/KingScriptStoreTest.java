/*
 * Tests KingScriptStore against the t_meta_pluginscript and t_meta_bizapp tables, with a
 * RequestContext set on the test thread. Before each test both tables are emptied. Each test then
 * seeds rows through script() and checks exists, load or listModuleTypes, including the empty
 * answers when the context has no user or no context is set.
 */
package kd.bos.form.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.sdk.kingscript.lib.ScriptInfo;

class KingScriptStoreTest {
    private final KingScriptStore store = new KingScriptStore();

    @BeforeEach
    void setUp() {
        DB.update(DBRoute.meta, "delete from t_meta_pluginscript");
        DB.update(DBRoute.meta, "delete from t_meta_bizapp");
        // The context is thread-local. User 1 makes the lookups succeed, and load copies account
        // acc into the ScriptInfo it returns.
        RequestContext rc = new RequestContext();
        rc.setUserId("1");
        rc.setAccountId("acc");
        RequestContext.set(rc);
    }

    @AfterEach
    void tearDown() {
        RequestContext.set(null);
        System.clearProperty("kingscript.ide.app.names");
        System.clearProperty("instance.appids");
    }

    /**
     * The five tag and type columns get fixed texts, which loadReadsTheRow expects back in
     * ScriptInfo's order. A null modified leaves fmodifydate null.
     */
    private static void script(String id, String cls, String module, String app, String engine, Timestamp modified) {
        DB.update(DBRoute.meta, "insert into t_meta_pluginscript (fid, fclassname, fscriptmodule, fbizappid, fenginetype,"
                + " fmodifydate, fscriptcontext_tag, fscriptcompile_tag, fscriptsrcmap_tag, fscripttype, fisv)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, cls, module, app, engine, modified, "src", "js", "map", "ts",
                "isv");
    }

    @Test
    void existsGivesIndexOfStoredClass() {
        // exists answers with the index of a stored name among its arguments: p.A sits at index 1
        // of (p.X, p.A). Unknown names, no names, or a context without a user id give -1.
        script("1", "p.A", "m", "a", "1", null);
        assertEquals(1, store.exists("p.X", "p.A"));
        assertEquals(-1, store.exists("p.X"));
        assertEquals(-1, store.exists());
        RequestContext.get().setUserId(null);
        assertEquals(-1, store.exists("p.A"));
    }

    @Test
    void loadReadsTheRow() {
        script("1", "p.A", "m", "a", "1", new Timestamp(1_700_000_000_123L));
        // The version is the modify date in epoch milliseconds as text, so 1_700_000_000_123
        // becomes 1700000000123. An unknown class, a blank name or a missing user id each give
        // null.
        assertEquals(new ScriptInfo("src", "1700000000123", "isv", "js", "map", "ts", "acc"), store.load("p.A"));
        assertNull(store.load("p.X"));
        assertNull(store.load(" "));
        RequestContext.get().setUserId(null);
        assertNull(store.load("p.A"));
    }

    @Test
    void loadsOnSeveralThreadsEachGetTheirModifyTime() throws Exception {
        script("1", "p.A", "m", "a", "1", new Timestamp(1_700_000_000_123L));
        script("2", "p.B", "m", "a", "1", new Timestamp(1_600_000_000_456L));
        RequestContext rc = RequestContext.get();
        // Pool threads start with an empty thread-local context, so each task installs the test
        // thread's one. Without it, load returns null and version() throws.
        Callable<Boolean> loads = () -> {
            RequestContext.set(rc);
            for (int i = 0; i < 300; i++) {
                if (!store.load("p.A").version().equals("1700000000123")
                        || !store.load("p.B").version().equals("1600000000456")) {
                    return false;
                }
            }
            return true;
        };
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            // f.get() rethrows a task's exception, so an exception fails the test just as a false
            // result does.
            for (Future<Boolean> f : pool.invokeAll(List.of(loads, loads, loads, loads))) {
                assertTrue(f.get());
            }
        } finally {
            pool.shutdown();
        }
    }

    @Test
    void loadWithoutModifyDateUsesCurrentTime() {
        script("1", "p.A", "m", "a", "1", null);
        long before = System.currentTimeMillis();
        // With no modify date the version is the time of the load, so it must fall between the two
        // clock readings.
        long version = Long.parseLong(store.load("p.A").version());
        assertTrue(version >= before && version <= System.currentTimeMillis());
    }

    @Test
    void listModuleTypesGroupsPlatformAndInstanceApps() {
        // Only apps named in these properties count. base and biz map to a1 and a2 through
        // t_meta_bizapp; nosuch adds nothing. p.D's app a3, engine type 0 for p.E and p.A's second
        // row add no entry.
        System.setProperty("kingscript.ide.app.names", "base,nosuch");
        System.setProperty("instance.appids", "biz");
        DB.update(DBRoute.meta, "insert into t_meta_bizapp values (?, ?), (?, ?)", "a1", "base", "a2", "biz");
        Timestamp t = new Timestamp(1000L);
        script("1", "p.A", "m", "a1", "1", null);
        script("2", "p.B", "m", "a1", "1", null);
        script("3", "p.C", "m", "a2", "1", t);
        script("4", "p.D", "m", "a3", "1", t);
        script("5", "p.E", "m", "a2", "0", t);
        script("6", "p.A", "m", "a2", "1", null);
        Map<String, List<String>> types = store.listModuleTypes();
        // A modify date appends &v= and its milliseconds, so p.C becomes p.C&v=1000. Rows without
        // one stay bare, and p.A is listed once.
        assertEquals(List.of("p.A", "p.B", "p.C&v=1000"), types.get("m").stream().sorted().toList());
        assertEquals(1, types.size());
        RequestContext.set(null);
        assertEquals(Map.of(), store.listModuleTypes());
    }
}
