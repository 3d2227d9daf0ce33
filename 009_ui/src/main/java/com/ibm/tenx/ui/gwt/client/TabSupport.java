/*
 * Keeps Tab focus cycling inside a container. Tab on the last focusable item moves focus to the
 * first, and Shift+Tab on the first moves it to the last. onBrowserEvent returns false when it has
 * moved focus and prevented the default action. It returns true when the caller should handle the
 * event normally, including when no container is set.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.Event;
import com.ibm.tenx.ui.gwt.shared.IComponent;

class TabSupport {
	protected IComponent _container;

	TabSupport() {
		this(null);
	}

	TabSupport(IComponent container) {
		_container = container;
	}

	void setContainer(IComponent container) {
		_container = container;
	}

	boolean onBrowserEvent(Event e) {
		if (_container != null && e.getTypeInt() == Event.ONKEYDOWN
			&& e.getKeyCode() == KeyCodes.KEY_TAB) {
			if (e.getShiftKey()) {
				Focusable first = WidgetUtil.getFirstFocusable(_container, null,
					false, false);

				if (first != null && first.hasFocus()) {
					WidgetUtil.setLastFocusable(_container);
					e.preventDefault();
					return false;
				}
			} else {
				Focusable last = WidgetUtil.getLastFocusable(_container, true);

				if (last != null && last.hasFocus()) {
					WidgetUtil.setFirstFocusable(_container, false, false);
					e.preventDefault();
					return false;
				}
			}
		}

		return true;
	}
}
