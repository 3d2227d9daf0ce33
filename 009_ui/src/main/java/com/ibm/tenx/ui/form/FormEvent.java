/*
 * An event recording whether the form's object was newly created; wasUpdated is simply the
 * opposite flag.
 */
package com.ibm.tenx.ui.form;

import com.ibm.tenx.ui.event.Event;

public class FormEvent extends Event {

	private boolean _created;

	public FormEvent(Object source, boolean created) {
		super(source);
		_created = created;
	}

	public boolean wasCreated() {
		return _created;
	}

	public boolean wasUpdated() {
		return !wasCreated();
	}
}
