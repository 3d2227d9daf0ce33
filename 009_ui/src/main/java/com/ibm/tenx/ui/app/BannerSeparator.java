package com.ibm.tenx.ui.app;

import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.VerticalPanel;

/**
 * CSS helper class that assigns the banner separator style and full width.
 */
public class BannerSeparator extends Composite {
	/**
	 * Full width so the separator spans the whole banner.
	 */
	public BannerSeparator() {
		super(new VerticalPanel());
		setStyle(Style.BANNER_SEPARATOR);
		setFullWidth();
	}
}
