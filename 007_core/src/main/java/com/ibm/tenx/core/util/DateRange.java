/*
 * Holds a pair of dates where either end may be null, with equality, hashing and text built from
 * both ends.
 */
package com.ibm.tenx.core.util;

import java.io.Serializable;
import java.util.Date;

/**
 * A range of dates; either end may be null for an open range.
 */
public class DateRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date _from;
    private Date _to;

    public DateRange(Date from, Date to) {
        _from = from;
        _to = to;
    }

    public Date getFrom() {
        return _from;
    }

    public Date getTo() {
        return _to;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing classes exactly means a subclass instance never equals a plain DateRange, even
        // with the same dates.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        DateRange that = (DateRange)o;
        return ObjectUtil.equals(_from, that._from) && ObjectUtil.equals(_to, that._to);
    }

    @Override
    public int hashCode() {
        // A null end adds 0, so a fully open range hashes to 0.
        return (_from == null ? 0 : _from.hashCode()) * 31 + (_to == null ? 0 : _to.hashCode());
    }

    @Override
    public String toString() {
        return _from + " - " + _to;
    }
}
