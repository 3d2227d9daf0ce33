package com.ibm.tenx.core.util;

/**
 * The days of the week, with the ids java.util.Calendar uses (SUNDAY is 1, SATURDAY is 7).
 */
public enum DayOfWeek {
    /**
     * The ids equal Calendar.SUNDAY to Calendar.SATURDAY, so getId can be passed to
     * Calendar.set(DAY_OF_WEEK, ...) as it is.
     */
    SUNDAY(1),
    MONDAY(2),
    TUESDAY(3),
    WEDNESDAY(4),
    THURSDAY(5),
    FRIDAY(6),
    SATURDAY(7);

    private final int _id;

    private DayOfWeek(int id) {
        _id = id;
    }

    public int getId() {
        return _id;
    }

    /**
     * Returns the day with the given id.
     * 
     * @throws IllegalArgumentException if the id is not from 1 to 7
     */
    public static DayOfWeek valueOf(int id) {
        // Any id outside 1 to 7 falls through to the exception below.
        for (DayOfWeek day : values()) {
            if (day._id == id) {
                return day;
            }
        }
        throw new IllegalArgumentException("No day of the week has the id " + id);
    }
}
