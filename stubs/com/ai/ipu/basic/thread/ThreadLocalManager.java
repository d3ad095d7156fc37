// Stand-in for the IPU basic library (com.ai.ipu.basic), which can't be had here:
// only the members that this project calls.
package com.ai.ipu.basic.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeper of the ThreadLocal objects shared by key
 */
public class ThreadLocalManager {
    private static final Map<String, ThreadLocal<?>> threadLocals = new ConcurrentHashMap<>();

    /**
     * Get the ThreadLocal of a key, the same one for the same key
     *
     * @param key
     *            key of the ThreadLocal
     * @param type
     *            type of the thread's value
     * @return ThreadLocal of the key
     */
    @SuppressWarnings("unchecked")
    public static <T> ThreadLocal<T> getThreadLocal(String key, Class<T> type) {
        return (ThreadLocal<T>) threadLocals.computeIfAbsent(key, k -> new ThreadLocal<T>());
    }
}
