/*
 * Contract for details that build their component when their okay button is pressed.
 */
package com.ibm.tenx.workbench.dridoc.details;

import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;

import java.io.Serializable;

public interface DetailsWithDialog extends Serializable {
	
	public Button getOkayButton();
	public void constructComponent();
	public Component getThisComponent();
	
}
