/*
 * Presents a Properties object as FormData so its entries can be shown and edited in a form. Only
 * reading and writing values works: commit, delete, refetch and validateUniqueness throw
 * UnsupportedOperationException, and the state changes only through setState.
 */
package com.ibm.tenx.ui.form;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.UIMessages;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class PropertiesFormDataAdapter implements FormData {

	private Properties _props;
	private FormDataState _state = FormDataState.TRANSIENT;

	public PropertiesFormDataAdapter(Properties props) {
		_props = props;
	}

	public void commit() {
		throw new UnsupportedOperationException();
	}

	public void delete() {
		throw new UnsupportedOperationException();
	}

	public Object getValue(String name) {
		// Uses get rather than getProperty, so the defaults of the Properties are not consulted.
		return _props.get(name);
	}

	public Set<String> nameSet() {
		// A sorted copy of the key strings, unlike getKeys, which follows the table's enumeration
		// order.
		Set<String> nameSet = new TreeSet<String>();
		for (Object key : _props.keySet())
			nameSet.add(StringUtil.toString(key));
		return nameSet;
	}

	public FormDataState getFormDataState() {
		return _state;
	}

	public FormData refetch(boolean forceNoCache) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Values are stored as their toString text; for example the Integer 5 becomes "5".
	 */
	public void setValue(String name, Object value) {
		String stringValue = null;
		if (value != null)
			stringValue = value.toString();
		// If the value is null, the property is removed.
		if (stringValue == null)
			_props.remove(name);
		else
			_props.setProperty(name, stringValue);
	}

	public void validateUniqueness()
		throws ValidationException {
		throw new UnsupportedOperationException();
	}

	public void setState(FormDataState state) {
		_state = state;
	}

	public String getTypeName() {
		return UIMessages.PROPERTIES.translate();
	}

	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		Enumeration<Object> e = _props.keys();
		while (e.hasMoreElements())
			keys.add((String)e.nextElement());
		return keys;
	}

}
