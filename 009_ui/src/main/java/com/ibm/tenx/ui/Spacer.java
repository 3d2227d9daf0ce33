package com.ibm.tenx.ui;

/**
 * A spacer lets you insert blank space with a specific width and height between components.
 */
public class Spacer extends Composite {
	/**
	 * @param width The width.
	 * @param height The height.
	 */
	public Spacer(int width, int height) {
		// Uses an empty FlowPanel sized to width by height. The values go straight to setWidth and
		// setHeight.
		super(new FlowPanel());
		setStyle(Spacer.class.getSimpleName());
		setWidth(width);
		setHeight(height);
	}
}
