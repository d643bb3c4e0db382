// Stand-in for the platform's log factory: hands each Log on to an slf4j logger.
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFactory {
    public static Log getLog(Class<?> cls) {
        Logger logger = LoggerFactory.getLogger(cls);
        return new Log() {
            public void info(String msg, Object... args) {
                logger.info(msg, args);
            }

            public void error(String msg, Throwable t) {
                logger.error(msg, t);
            }

            public void error(Throwable t) {
                logger.error(t.getMessage(), t);
            }

            public void warn(String msg, Throwable t) {
                logger.warn(msg, t);
            }
        };
    }
}
