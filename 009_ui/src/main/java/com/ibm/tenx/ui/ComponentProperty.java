/*
 * Serializable property that converts itself to a shared Value.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.io.Serializable;

public interface ComponentProperty extends Serializable
{	
	public Value toValue();
}
