/*
 * Pairs one value with a Side tag that marks it as a range's start or end, and both fields can be
 * changed through setters.
 */
package com.ibm.si.healthcheck.utils.interval;

public class IntervalPoint<T> {
	public enum Side {
		START,
		END
	}

	Side side;

	T value;

	public IntervalPoint(Side side, T value) {
		this.side = side;
		this.value = value;
	}

	public Side getSide() {
		return side;
	}

	public void setSide(Side side) {
		this.side = side;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

}
