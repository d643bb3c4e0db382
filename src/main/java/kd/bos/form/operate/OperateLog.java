package kd.bos.form.operate;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * The trace of one operation's steps. It writes only while the setting operate.log.write is true.
 */
public class OperateLog {
    private static final Log LOG = LogFactory.getLog(OperateLog.class);

    public boolean isWriteLog() {
        return Boolean.getBoolean("operate.log.write");
    }

    public void info(String msg) {
        if (isWriteLog()) {
            LOG.info(msg);
        }
    }
}
