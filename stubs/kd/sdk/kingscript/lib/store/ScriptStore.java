// Stand-in for the script SDK's script store: where the script engine finds, loads and lists scripts.
package kd.sdk.kingscript.lib.store;

import java.util.List;
import java.util.Map;

import kd.sdk.kingscript.lib.ScriptInfo;

public interface ScriptStore {
    /** The index in paths of a stored script, or -1. */
    int exists(String... paths);

    ScriptInfo load(String className);

    /** Class names grouped by script module. */
    Map<String, List<String>> listModuleTypes(String... modules);
}
