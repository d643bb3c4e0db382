// Stand-in for the platform's date helpers: the current time of this machine.
package kd.bos.service;

import java.util.Date;

public class KDDateUtils {
    public static Date now() {
        return new Date();
    }
}
