package com.ibm.tenx.core.util;

import java.sql.Timestamp;

/**
 * A range of timestamps; either end may be null for an open range.
 */
public class TimestampRange extends DateRange {

    private static final long serialVersionUID = 1L;

    /**
     * Both ends come in as Timestamp or null, which the casts in the getters rely on.
     */
    public TimestampRange(Timestamp from, Timestamp to) {
        super(from, to);
    }

    @Override
    public Timestamp getFrom() {
        return (Timestamp)super.getFrom();
    }

    @Override
    public Timestamp getTo() {
        return (Timestamp)super.getTo();
    }
}
