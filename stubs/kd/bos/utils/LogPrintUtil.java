// Stand-in for the platform's security log: writes the entry's type and description to the module log.
package kd.bos.utils;

import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class LogPrintUtil {
    private static final Log LOG = LogFactory.getLog(LogPrintUtil.class);

    public static void writeLog(SecurityTypeEnum type, AppLogInfo info) {
        LOG.info("{}: {}", type, info.getOpDescription());
    }
}
