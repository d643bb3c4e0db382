// Stand-in for the script SDK's loaded script: its text, version and compiled forms, as a script store hands them to the engine.
package kd.sdk.kingscript.lib;

public record ScriptInfo(String script, String version, String isv, String scriptCompile, String scriptSrcMap,
        String scriptType, String accountId) {
}
