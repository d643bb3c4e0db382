/*
 * Serves plugin scripts stored in the t_meta_pluginscript table of the meta database to the script
 * engine. exists and load answer lookups for single classes, and they return nothing useful unless
 * a request context with a user id is present. listModuleTypes gathers script class names grouped
 * by module from three sources: platform clouds and platform apps named by system properties, plus
 * the apps of the running instance. Each source builds a parameterized IN query and runs it
 * through selectScriptGroupByModule, and the results are then merged without duplicates. The
 * version attached to a script is taken from its modify date in epoch milliseconds.
 */
package kd.bos.form.plugin;

import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.SqlParameter;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.instance.Instance;
import kd.sdk.kingscript.config.AccountProvider;
import kd.sdk.kingscript.config.ConfigurableItem;
import kd.sdk.kingscript.lib.ScriptInfo;
import kd.sdk.kingscript.lib.store.ScriptStore;
import kd.sdk.kingscript.log.Logs;

import org.slf4j.Logger;

public class KingScriptStore implements ScriptStore {
    private static final Logger logger = Logs.getLogger();
    /**
     * One formatter per thread, because SimpleDateFormat keeps mutable state and is not safe to
     * share; load uses it to turn the modify date into a version.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));
    /**
     * The system properties that name the platform clouds and apps whose scripts are listed.
     */
    @ConfigurableItem(desc = "Cloud Associated with the Cangqiong BOS Node")
    private static final String KINGSCRIPT_IDE_CLOUD_NAMES = "kingscript.ide.cloud.names";
    /**
     * The value is a comma-separated list of app numbers; each is looked up through
     * AppMetadataCache, and only the ids that resolve are queried.
     */
    @ConfigurableItem(desc = "Split Application of the Original Cloud Associated with the Cangqiong BOS Node")
    private static final String KINGSCRIPT_IDE_APP_NAMES = "kingscript.ide.app.names";

    /**
     * Returns the index in paths of the class name the query found, or -1 when paths is null or
     * empty, there is no request context or user, or no row matches. With top 1 only one matching
     * row comes back, so when several paths exist the index is of whichever one the database
     * returned, not necessarily the lowest.
     */
    public int exists(String... paths) {
        if (paths != null && paths.length != 0) {
            RequestContext rc = RequestContext.get();
            if (rc != null && rc.getUserId() != null) {
                SqlBuilder sql = new SqlBuilder().append("select top 1 fclassname from t_meta_pluginscript where ").appendIn("fclassname", paths);
                String first = DB.query(DBRoute.meta, sql, (rs) -> {
                    return rs.next() ? rs.getString("fclassname") : null;
                });
                if (first != null) {
                    // Maps the found name back to its position; if paths holds duplicates, the
                    // first position wins.
                    for(int i = 0; i < paths.length; ++i) {
                        if (first.equals(paths[i])) {
                            return i;
                        }
                    }
                }

                return -1;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Returns null for a blank name, a missing request context or user, or an unknown class.
     * Otherwise it returns one row's script source, compiled form, source map, type and isv value,
     * tagged with the current account id.
     */
    public ScriptInfo load(String className) {
        if (StringUtils.isBlank(className)) {
            return null;
        } else {
            RequestContext rc = RequestContext.get();
            if (rc != null && rc.getUserId() != null) {
                String sql = "select fid,fscriptcontext_tag,fscriptcompile_tag,fscriptsrcmap_tag,fscripttype,fclassname,fmodifydate, fisv from t_meta_pluginscript where fclassname = ? ";
                SqlParameter[] params = new SqlParameter[]{new SqlParameter(":fclassname", Types.VARCHAR, className)};
                return DB.query(DBRoute.meta, sql, params, (rs) -> {
                    if (rs.next()) {
                        String script = rs.getString("fscriptcontext_tag");
                        String isv = rs.getString("fisv");
                        Date modifyDate = rs.getTimestamp("fmodifydate");
                        String scriptCompile = rs.getString("fscriptcompile_tag");
                        String scriptSrcMap = rs.getString("fscriptsrcmap_tag");
                        String scriptType = rs.getString("fscripttype");
                        // Without a modify date the version falls back to the current time, so
                        // every load of such a script reports a new version.
                        long version = System.currentTimeMillis();
                        if (modifyDate != null) {
                            try {
                                // Formatting to millisecond precision and parsing back with the
                                // same pattern and time zone yields the date's epoch milliseconds,
                                // with any sub-millisecond part dropped; a ParseException is
                                // rethrown unchecked.
                                version = dateFormat.get().parse(dateFormat.get().format(modifyDate)).getTime();
                            } catch (ParseException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        return new ScriptInfo(script, String.valueOf(version), isv, scriptCompile, scriptSrcMap, scriptType, AccountProvider.get().getAccountId());
                    } else {
                        return null;
                    }
                });
            } else {
                return null;
            }
        }
    }

    /**
     * Returns an empty map when there is no request context. Otherwise it merges the three module
     * maps key by key into sets, so a class name listed by more than one source appears once per
     * module; converting back to lists gives no particular order.
     */
    public Map<String, List<String>> listModuleTypes(String... modules) {
        if (RequestContext.get() == null) {
            return Collections.emptyMap();
        } else {
            Map<String, List<String>> moduleTypesByBOSCloud = this.getModuleTypesByBOSCloud();
            Map<String, List<String>> moduleTypesByBOSApp = this.getModuleTypesByBOSApp();
            Map<String, List<String>> moduleTypesByBIZApp = this.getModuleTypesByBIZApp();
            Map<String, Set<String>> result = new HashMap<>();

            // The three merge loops are identical, and their order does not matter because the
            // sets absorb duplicates.
            for (Map.Entry<String, List<String>> entry : moduleTypesByBOSCloud.entrySet()) {
                result.computeIfAbsent(entry.getKey(), (s) -> {
                    return new HashSet<>(entry.getValue().size());
                }).addAll(entry.getValue());
            }

            for (Map.Entry<String, List<String>> entry : moduleTypesByBOSApp.entrySet()) {
                result.computeIfAbsent(entry.getKey(), (s) -> {
                    return new HashSet<>(entry.getValue().size());
                }).addAll(entry.getValue());
            }

            for (Map.Entry<String, List<String>> entry : moduleTypesByBIZApp.entrySet()) {
                result.computeIfAbsent(entry.getKey(), (s) -> {
                    return new HashSet<>(entry.getValue().size());
                }).addAll(entry.getValue());
            }

            return result.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, (x) -> {
                return new ArrayList<>(x.getValue());
            }));
        }
    }

    private Map<String, List<String>> getModuleTypesByBOSCloud() {
        String bosClouds = System.getProperty(KINGSCRIPT_IDE_CLOUD_NAMES, "dev,sys,wfs,DEV,SYS,WFS");
        String[] bosCloudArr = bosClouds.split(",");
        String[] bosCloudModulesArr = Arrays.stream(bosCloudArr).map((x) -> {
            return "@cosmic/" + x;
        }).toArray((value) -> {
            return new String[bosCloudArr.length];
        });
        String sql = "select fid,fscriptcontext_tag,fclassname,fmodifydate,fscriptmodule from t_meta_pluginscript where fenginetype = ? and fscriptmodule in (%s)";
        // Slot 0 carries the engine type filter, so module values start at slot 1; the six default
        // clouds give seven parameters and "?,?,?,?,?,?" in the IN list.
        SqlParameter[] params = new SqlParameter[bosCloudModulesArr.length + 1];
        List<String> list = new ArrayList<>(bosCloudModulesArr.length);
        params[0] = new SqlParameter(":fenginetype", Types.VARCHAR, '1');

        for(int i = 0; i < bosCloudModulesArr.length; ++i) {
            params[i + 1] = new SqlParameter(":fscriptmodule", Types.VARCHAR, bosCloudModulesArr[i]);
            list.add("?");
        }

        // Only the placeholder list is formatted into the SQL; the module names themselves stay
        // bound parameters.
        sql = String.format(sql, StringUtils.join(list.toArray(), ","));
        return this.selectScriptGroupByModule(sql, params);
    }

    /**
     * Resolves the configured platform app numbers to ids and queries the scripts belonging to
     * those apps. Numbers whose lookup throws are collected and logged instead of failing the
     * call, and numbers that resolve to null are skipped silently.
     */
    private Map<String, List<String>> getModuleTypesByBOSApp() {
        String bosAppNumbers = System.getProperty(KINGSCRIPT_IDE_APP_NAMES, "base,cts,secm,customize,open,sbd,mpdm,gmc");
        String[] bosAppNumberArr = bosAppNumbers.split(",");
        List<String> errorAppNumbers = new ArrayList<>(16);
        List<String> bosAppIds = new ArrayList<>(bosAppNumberArr.length);

        for (String bosAppNumber : bosAppNumberArr) {
            AppInfo bosAppInfo = null;

            try {
                bosAppInfo = AppMetadataCache.getAppInfoByNumber(bosAppNumber);
            } catch (Exception e) {
                errorAppNumbers.add(bosAppNumber);
            }

            if (bosAppInfo != null) {
                bosAppIds.add(bosAppInfo.getId());
            }
        }

        logger.info(String.format("KingScriptStore.getModuleTypesByBOSApp error appnumber is %s", errorAppNumbers.toString()));
        String[] bosAppIdArr = bosAppIds.toArray(new String[0]);
        // Returns early when nothing resolved, which also avoids building an empty IN list.
        if (bosAppIdArr.length == 0) {
            return Collections.emptyMap();
        }
        String sql = "select fid,fscriptcontext_tag,fclassname,fmodifydate,fscriptmodule from t_meta_pluginscript where fenginetype = ? and fbizappid in (%s)";
        SqlParameter[] params = new SqlParameter[bosAppIdArr.length + 1];
        List<String> list = new ArrayList<>(bosAppIdArr.length);
        params[0] = new SqlParameter(":fenginetype", Types.VARCHAR, '1');

        for(int i = 0; i < bosAppIdArr.length; ++i) {
            params[i + 1] = new SqlParameter(":fbizappid", Types.VARCHAR, bosAppIdArr[i]);
            list.add("?");
        }

        sql = String.format(sql, StringUtils.join(list.toArray(), ","));
        return this.selectScriptGroupByModule(sql, params);
    }

    /**
     * Works like getModuleTypesByBOSApp but takes the app numbers from Instance.getAppIds,
     * returning an empty map when that yields null or nothing.
     */
    private Map<String, List<String>> getModuleTypesByBIZApp() {
        String[] bizAppNumbers = Instance.getAppIds();
        if (bizAppNumbers != null && bizAppNumbers.length != 0) {
            List<String> bizAppIds = new ArrayList<>(bizAppNumbers.length);
            List<String> errorAppNumbers = new ArrayList<>(16);

            for (String bizAppNumber : bizAppNumbers) {
                AppInfo bizAppInfo = null;

                try {
                    bizAppInfo = AppMetadataCache.getAppInfoByNumber(bizAppNumber);
                } catch (Exception e) {
                    errorAppNumbers.add(bizAppNumber);
                }

                if (bizAppInfo != null) {
                    bizAppIds.add(bizAppInfo.getId());
                }
            }

            // Logged on every call, with an empty list when all lookups succeeded.
            logger.info(String.format("KingScriptStore.getModuleTypesByBIZApp error appnumber is %s", errorAppNumbers.toString()));
            String[] bizAppIdArr = bizAppIds.toArray(new String[0]);
            if (bizAppIdArr.length == 0) {
                return Collections.emptyMap();
            }
            String sql = "select fid,fscriptcontext_tag,fclassname,fmodifydate,fscriptmodule from t_meta_pluginscript where fenginetype = ? and fbizappid in (%s)";
            SqlParameter[] params = new SqlParameter[bizAppIdArr.length + 1];
            List<String> list = new ArrayList<>(bizAppIdArr.length);
            params[0] = new SqlParameter(":fenginetype", Types.VARCHAR, '1');

            for(int i = 0; i < bizAppIdArr.length; ++i) {
                params[i + 1] = new SqlParameter(":fbizappid", Types.VARCHAR, bizAppIdArr[i]);
                list.add("?");
            }

            sql = String.format(sql, StringUtils.join(list.toArray(), ","));
            return this.selectScriptGroupByModule(sql, params);
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * Runs the query and groups fclassname values by fscriptmodule. When fmodifydate is present
     * the name gets a version suffix: for example, class "a.B" modified at epoch millis 1000
     * becomes "a.B&v=1000". Without a date the bare name is kept. Rows with the same module share
     * one list, in row order.
     */
    private Map<String, List<String>> selectScriptGroupByModule(String sql, SqlParameter[] params) {
        return DB.query(DBRoute.meta, sql, params, (rs) -> {
            Map<String, List<String>> result = new HashMap<>();

            while(rs.next()) {
                String module = rs.getString("fscriptmodule");
                String className = rs.getString("fclassname");
                Timestamp modifyDate = rs.getTimestamp("fmodifydate");
                if (modifyDate != null) {
                    long version = modifyDate.getTime();
                    className = String.format("%s&v=%s", className, version);
                }

                result.computeIfAbsent(module, (s) -> {
                    return new ArrayList<>(1024);
                }).add(className);
            }

            return result;
        });
    }
}
