/*
 * Tab whose content component is fixed at construction and handed back unchanged by createContent.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.tab.Tab;

public class SimpleTab extends Tab {
	private Component _content;

	/**
	 * A Component passed with static type Object is used as is; anything else is shown as a Label
	 * of its text form.
	 */
	public SimpleTab(Object label, Object text) {
		super(label);
		if (text instanceof Component) {
			_content = (Component) text;
		} else {
			_content = new Label(StringUtil.toString(text));
		}
	}

	public SimpleTab(Object label, Component content) {
		super(label);
		_content = content;
	}

	public SimpleTab(Object label, Component content, boolean closable) {
		super(label, closable);
		_content = content;
	}

	@Override
	protected Component createContent() {
		return _content;
	}
}
