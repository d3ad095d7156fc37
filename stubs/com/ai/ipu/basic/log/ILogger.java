// Stand-in for the IPU basic library (com.ai.ipu.basic), which can't be had here:
// only the members that this project calls.
package com.ai.ipu.basic.log;

/**
 * Logger of the IPU library
 */
public interface ILogger {
    /**
     * Log a debug message
     *
     * @param message
     *            message
     */
    void debug(String message);
}
