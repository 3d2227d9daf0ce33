package com.ibm.tenx.ui.form;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.HasNamedValues;

import java.util.Collection;

/**
 * An object that provides form data access for backing a @link Form or {@link PropertySet}.
 *
 *
 */
public interface FormData extends HasNamedValues {

	//
	// Lifecycle methods.
	//

	public void commit()
		throws BaseException;

	/**
	 * Marks the object for deletion as part of its lifecycle, shown through getFormDataState.
	 */
	public void delete();

	public Object getValue(String name);

	public FormDataState getFormDataState();

	/**
	 * Returns the object to use from then on, which may be a different instance from this one.
	 */
	public FormData refetch(boolean forceNoCache);

	public void setValue(String name, Object value);

	public void validateUniqueness()
		throws ValidationException;

	//
	// Properties.
	//

	/**
	 * Returns the name associated with objects of this type.
	 */
	public String getTypeName();

	/**
	 * Returns a list of the keys to display for these objects. The order of the
	 * keys dictates the ordering of the columns when viewing multiple objects.
	 * If defined, the order of the fields in the edit form will match this
	 * order. The commit method should handle any simple transformations on the
	 * data prior to saving.
	 */
	public Collection<String> getKeys();
}
