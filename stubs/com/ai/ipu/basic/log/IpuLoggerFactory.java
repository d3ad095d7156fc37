// Stand-in for the IPU basic library (com.ai.ipu.basic), which can't be had here:
// only the members that this project calls.
package com.ai.ipu.basic.log;

import java.util.logging.Logger;

/**
 * Factory of loggers, handing on to java.util.logging
 */
public class IpuLoggerFactory {
    /**
     * Create the logger of a class
     *
     * @param clazz
     *            class that logs
     * @return logger
     */
    public static ILogger createLogger(Class<?> clazz) {
        Logger logger = Logger.getLogger(clazz.getName());
        return message -> logger.fine(message);
    }
}
