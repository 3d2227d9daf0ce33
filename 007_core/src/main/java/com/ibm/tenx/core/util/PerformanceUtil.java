package com.ibm.tenx.core.util;

/**
 * Totals the time spent in the database per thread, so a request can report it to the client.
 */
public class PerformanceUtil {

    /**
     * Per-thread total, so concurrent requests do not mix their times.
     */
    private static ThreadLocal<Long> s_databaseTime = new ThreadLocal<Long>();
    private static volatile boolean s_recordDatabaseTimes;

    private PerformanceUtil() {
    }

    public static void setRecordDatabaseTimes(boolean recordDatabaseTimes) {
        s_recordDatabaseTimes = recordDatabaseTimes;
    }

    /**
     * Returns the database time of this thread since the previous call and resets it.
     */
    public static long getDatabaseTime() {
        Long dbTime = s_databaseTime.get();
        s_databaseTime.remove();
        return dbTime == null ? 0 : dbTime;
    }

    /**
     * Adds to this thread's database time, if recording is on.
     */
    public static void recordDatabaseTime(long duration) {
        if (s_recordDatabaseTimes) {
            Long dbTime = s_databaseTime.get();
            s_databaseTime.set((dbTime == null ? 0 : dbTime) + duration);
        }
    }
}
