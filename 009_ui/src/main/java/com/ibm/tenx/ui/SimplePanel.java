/*
 * Panel whose setChild replaces every existing child with the given one, and whose getChild
 * returns the first child, or null when empty.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.ui.gwt.shared.ComponentType;

public class SimplePanel extends Panel {
	public SimplePanel() {
		this(null);
	}

	public SimplePanel(Component child) {
		setRequiresScrollPanel(false);

		if (child != null) {
			add(child);
		}
	}

	@Override
	protected ComponentType getType() {
		return ComponentType.SIMPLE_PANEL;
	}

	public void setChild(Component child) {
		removeAll();
		add(child);
	}

	public Component getChild() {
		if (getComponentCount() == 0) {
			return null;
		}
		return getComponent(0);
	}
}
