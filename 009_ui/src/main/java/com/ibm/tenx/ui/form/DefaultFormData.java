/*
 * Holds form values in an in-memory map keyed by name, together with a lifecycle state, a type
 * name and a separate key. Nothing is persisted: commit throws UnsupportedOperationException,
 * refetch returns the same object and uniqueness validation accepts everything.
 */
package com.ibm.tenx.ui.form;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.HasKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultFormData implements FormData, HasKey {

	private Map<String, Object> _data = new HashMap<String, Object>();
	private FormDataState _state = FormDataState.TRANSIENT;
	private String _type;
	private String _key;

	public DefaultFormData() {
		this(null);
	}

	/**
	 * A null type falls back to "DefaultFormData", so getTypeName never returns null.
	 */
	public DefaultFormData(String type) {
		_type = type;
		if (_type == null)
			_type = "DefaultFormData";
	}

	public void commit()
		throws BaseException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Only marks the state TO_BE_DELETED; the stored values stay.
	 */
	public void delete() {
		_state = FormDataState.TO_BE_DELETED;
	}

	public Object getValue(String name) {
		return _data.get(name);
	}

	public Set<String> nameSet() {
		return _data.keySet();
	}

	public FormDataState getFormDataState() {
		return _state;
	}

	public FormData refetch(boolean refresh) {
		return this;
	}

	public void setValue(String name, Object value) {
		_data.put(name, value);
	}

	public void validateUniqueness()
		throws ValidationException {
	}

	public void setState(FormDataState state) {
		_state = state;
	}

	public String getTypeName() {
		return _type;
	}

	/**
	 * Copies the names into a new list whose order follows the hash map and is not defined.
	 */
	public List<String> getKeys() {
		return new ArrayList<String>(_data.keySet());
	}

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        _key = key;
    }
}
