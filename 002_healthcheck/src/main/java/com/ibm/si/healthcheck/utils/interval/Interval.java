/*
 * Holds a generic range as two IntervalPoint objects tagged START and END; the setters change the
 * value inside each existing point rather than replacing the point.
 */
package com.ibm.si.healthcheck.utils.interval;

public class Interval<T> {
	IntervalPoint<T> start;
	IntervalPoint<T> end;

	public Interval(T start, T end) {
		this.start = new IntervalPoint<>(IntervalPoint.Side.START, start);
		this.end = new IntervalPoint<>(IntervalPoint.Side.END, end);

	}

	public T getStart() {
		return start.getValue();
	}

	public T getEnd() {
		return end.getValue();
	}

	public void setStart(T value) {
		this.start.setValue(value);
	}

	public void setEnd(T value) {
		this.end.setValue(value);
	}
}
