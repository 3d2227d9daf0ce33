/*
 * Text component that uses the rich text area style and component type.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.ui.gwt.shared.ComponentType;

public class RichTextArea extends TextComponent {
	public RichTextArea() {
		setStyle(Style.RICH_TEXT_AREA);
	}

	@Override
	protected ComponentType getType() {
		return ComponentType.RICH_TEXT_AREA;
	}
}
