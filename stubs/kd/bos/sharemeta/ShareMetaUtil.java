// Stand-in for the platform's shared-metadata switch: the system property "sharemeta.enable".
package kd.bos.sharemeta;

public class ShareMetaUtil {
    public static boolean enableShareMeta() {
        return Boolean.getBoolean("sharemeta.enable");
    }
}
