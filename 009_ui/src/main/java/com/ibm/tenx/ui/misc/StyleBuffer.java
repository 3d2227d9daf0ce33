package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * A utility class to make it easier to "build" multi-valued styles and then apply them to a component.
 */
public class StyleBuffer implements ComponentProperty {
	private List<String> _styles = new ArrayList<String>();
	/**
	 * Transient, so a deserialized buffer starts out reporting no change.
	 */
	private transient boolean _changed;

	/**
	 * Creates a new StyleBuffer
	 */
	public StyleBuffer() {
	}

	/**
	 * Creates a new StyleBuffer with the specified style
	 * 
	 * @param style
	 *            The style
	 */
	public StyleBuffer(String style) {
		setStyle(style);
	}

	/**
	 * Returns whether this StyleBuffer contains the specified style
	 * 
	 * @param style
	 *            The style
	 * @return Whether the style is contained
	 */
	public boolean contains(Style style) {
		return contains(style.name());
	}

	/**
	 * Returns whether this StyleBuffer contains the specified style
	 * 
	 * @param style
	 *            The style
	 * @return Whether the style is contained
	 */
	public boolean contains(String style) {
		return _styles.contains(style);
	}

	/**
	 * Returns the list of styles
	 * 
	 * @return The styles
	 */
	public List<String> getStyles() {
		// Returns the live list; changing it directly does not set the change flag.
		return _styles;
	}

	/**
	 * Sets the style
	 * 
	 * @param style
	 *            The style
	 */
	public StyleBuffer setStyle(Style style) {
		if (style == null) {
			if (_styles.size() > 0) {
				_styles.clear();
				_changed = true;
			}
		} else {
			setStyle(style.name());
		}

		return this;
	}

	/**
	 * Sets the style
	 * 
	 * @param style
	 *            The style
	 */
	public StyleBuffer setStyle(String style) {
		if (style == null) {
			clear();
		} else {
			// Skips the update when the buffer already holds exactly this one style, so no change
			// is reported.
			if (_styles.size() != 1 || !_styles.get(0).equals(style)) {
				_styles.clear();
				addStyle(style);
				_changed = true;
			}
		}

		return this;
	}

	/**
	 * Adds a style to the buffer
	 * 
	 * @param style
	 *            The style
	 */
	public StyleBuffer addStyle(Style style) {
		addStyle(style.name());
		return this;
	}

	/**
	 * Adds a style to the buffer
	 * 
	 * @param style
	 *            The style
	 */
	public StyleBuffer addStyle(String style) {
		if (style != null) {
			// Splits only on spaces. Empty pieces and duplicates are skipped, so "a  b a" adds "a"
			// and "b" once each.
			for (String aStyle : style.split("[ ]")) {
				aStyle = aStyle.trim();
				if (aStyle.length() > 0 && !_styles.contains(aStyle)) {
					_styles.add(aStyle);
					_changed = true;
				}
			}
		}

		return this;
	}

	/**
	 * Clears all styles from the buffer
	 * 
	 */
	public StyleBuffer clear() {
		if (!_styles.isEmpty()) {
			_styles.clear();
			_changed = true;
		}

		return this;
	}

	/**
	 * Removes a style from the buffer
	 * 
	 * @param style
	 *            The style
	 */
	public StyleBuffer removeStyle(Style style) {
		removeStyle(style.name());
		return this;
	}

	/**
	 * Removes a style from the buffer
	 * 
	 * @param style
	 *            The style
	 */
	public StyleBuffer removeStyle(String style) {
		removeStyle(style, true);

		return this;
	}

	/**
	 * Removes a style from the buffer.
	 * 
	 * @param style
	 *            The style
	 * @param trackChanges
	 *            Whether to enable change tracking
	 */
	public void removeStyle(String style, boolean trackChanges) {
		// Every listed style is removed. When trackChanges is false a removal does not set the flag.
		if (style != null) {
			for (String aStyle : style.split("[ ]")) {
				aStyle = aStyle.trim();
				if (aStyle.length() > 0 && _styles.remove(aStyle) && trackChanges) {
					_changed = true;
				}
			}
		}
	}

	/**
	 * Returns true if this style has changed since the last check. NOTE: This call resets the changed flag, so calling it twice (without any changes) may result in different results, meaning there was a delta
	 * between calls.
	 * 
	 * @return Whether anything has changed since the last check
	 */
	public boolean hasChanged() {
		// Reading the flag resets it, so only one caller sees a given change.
		boolean changed = _changed;
		_changed = false;
		return changed;
	}

	@Override
	public Value toValue() {
		return new StringValue(toString());
	}

	/**
	 * Styles are joined with single spaces in the order they were added.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (String style : _styles) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(style);
		}
		return sb.toString();
	}
}
