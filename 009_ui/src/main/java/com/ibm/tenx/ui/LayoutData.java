/*
 * Constructs a NonVisualComponent with the argument false and adds nothing else.
 */
package com.ibm.tenx.ui;

public class LayoutData extends NonVisualComponent
{
	public LayoutData()
	{
		super(false);
	}
}
