package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.LayoutData;
import com.ibm.tenx.ui.gwt.shared.property.Property;

/**
 * Abstract layout data that places a component in a region
 * 
 */
public abstract class RegionLayoutData<T extends Enum<T>> extends LayoutData {
	/**
	 * The same region is also stored as a REGION property, so both copies have to stay the same.
	 */
	private T region;

	/**
	 * Creates a new RegionLayoutData
	 * 
	 * @param region
	 *            The region
	 */
	public RegionLayoutData(T region) {
		this.region = region;
		set(Property.REGION, this.region);
	}

	/**
	 * Returns the region associated with this layout data
	 * 
	 * @return The region
	 */
	public final T getRegion() {
		return region;
	}

	/**
	 * Two objects are equal only when they are the same concrete subclass and hold the same enum
	 * constant; identity comparison is enough for enum values.
	 */
	@Override
	public final boolean equals(Object rhs) {
		if (rhs == null) {
			return false;
		} else if (this == rhs) {
			return true;
		} else if (getClass() != rhs.getClass()) {
			return false;
		} else {
			RegionLayoutData<T> rld = (RegionLayoutData<T>) rhs;
			return getRegion() == rld.getRegion();
		}
	}

	@Override
	public final int hashCode() {
		// A null region throws here, and in toString as well.
		return getRegion().hashCode();
	}

	@Override
	public String toString() {
		return getRegion().toString();
	}
}
