package com.ai.ipu.database.uitl;

import java.sql.Timestamp;

/**
 * Conversion of values for db
 */
public class DbUtil {
    /**
     * Convert a time value to timestamp
     *
     * @param value
     *            time, yyyy-MM-dd HH:mm:ss or yyyy-MM-dd
     * @return timestamp
     */
    public static Timestamp encodeTimestamp(String value) {
        // Date-only text gains midnight, e.g. 2026-01-02 becomes 2026-01-02 00:00:00; valueOf
        // rejects other formats.
        if (value.indexOf(' ') < 0) {
            value = value + " 00:00:00";
        }
        return Timestamp.valueOf(value);
    }
}
