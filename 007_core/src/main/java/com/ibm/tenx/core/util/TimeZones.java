package com.ibm.tenx.core.util;

import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.TimeZone.SystemTimeZoneType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The time zones a user can choose from.
 */
public class TimeZones {

    /**
     * Only static methods, so never instantiated.
     */
    private TimeZones() {
    }

    /**
     * Returns the canonical location time zones (such as "America/New_York"), sorted by raw
     * offset from GMT and then by ID.
     */
    public static List<TimeZone> getTimeZones() {
        List<TimeZone> timeZones = new ArrayList<TimeZone>();
        // A null region and a null offset mean neither filter is applied.
        for (String id : TimeZone.getAvailableIDs(SystemTimeZoneType.CANONICAL_LOCATION, null, null)) {
            timeZones.add(TimeZone.getTimeZone(id));
        }
        Collections.sort(timeZones, new Comparator<TimeZone>() {
            @Override
            public int compare(TimeZone tz1, TimeZone tz2) {
                // The ID tiebreak gives a fixed order among zones sharing an offset;
                // Integer.compare avoids the overflow subtraction could cause.
                int result = Integer.compare(tz1.getRawOffset(), tz2.getRawOffset());
                return result != 0 ? result : tz1.getID().compareTo(tz2.getID());
            }
        });
        return timeZones;
    }
}
