package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Style;

/**
 * Container panel that wraps the child component with padding.
 */
public class MarginPanel extends FlowPanel
{
	/**
	 * Creates a new MarginPanel containing the specified component
	 * 
	 * @param component
	 *            A component
	 */
	public MarginPanel(Component component)
	{
		addStyle(MarginPanel.class.getSimpleName());
		addStyle(Style.PADDING);
		add(component);
	}
}
