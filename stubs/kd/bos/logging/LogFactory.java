// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Logs through java.util.logging. */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        final Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            public void info(String msg) {
                // Info messages go to FINE here. That is below the default INFO threshold of
                // java.util.logging, so they are not printed, whereas the platform's Log writes
                // them at info level.
                logger.fine(msg);
            }

            public void error(String msg) {
                logger.severe(msg);
            }

            public void error(String msg, Throwable t) {
                logger.log(Level.SEVERE, msg, t);
            }

            public void warn(String msg) {
                logger.warning(msg);
            }
        };
    }
}
