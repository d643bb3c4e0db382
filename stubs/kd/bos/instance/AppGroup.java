// Stand-in for the platform's app group settings: gray upgrade is the system property "appgroup.grayupgrade".
package kd.bos.instance;

public class AppGroup {
    public static boolean isGrayUpgrade() {
        return Boolean.getBoolean("appgroup.grayupgrade");
    }
}
