/*
 * Accumulates database time per thread. While the global flag is on, recordDatabaseTime adds to
 * the calling thread's running total, and getDatabaseTime returns that total and resets it.
 */
package com.ibm.tenx.ui.util;

public class PerformanceUtil {
  private static ThreadLocal<Long> s_databaseTime = new ThreadLocal<Long>();
  private static boolean s_recordDatabaseTimes;

  private PerformanceUtil() {
  }

  public static void setRecordDatabaseTimes(boolean recordDatabaseTimes) {
    s_recordDatabaseTimes = recordDatabaseTimes;
  }

  public static long getDatabaseTime() {
    Long dbTime = s_databaseTime.get();
    // Reading clears the total: record 5 and 7, and a read gives 12, then a second read gives 0.
    s_databaseTime.remove();

    if (dbTime == null) {
      return 0;
    }

    return dbTime;
  }

  public static void recordDatabaseTime(long duration) {
    if (s_recordDatabaseTimes) {
      Long dbTime = s_databaseTime.get();

      if (dbTime == null) {
        dbTime = 0l;
      }

      dbTime += duration;

      s_databaseTime.set(dbTime);
    }
  }
}
