// Stand-in for the platform's running instance: the app numbers it serves come from the setting instance.appids (comma separated).
package kd.bos.instance;

import kd.bos.dataentity.utils.StringUtils;

public class Instance {
    public static String[] getAppIds() {
        return StringUtils.split(System.getProperty("instance.appids"), ',');
    }
}
