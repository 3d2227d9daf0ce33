/*
 * Details for components marked with the empty DetailsWithGenerics interface; nothing is added to
 * the base details.
 */
package com.ibm.tenx.workbench.dridoc.details;

import com.ibm.tenx.ui.Component;

public class ComponentsWithGenericsDesignerDetails extends FormDesignerDetails implements
		DetailsWithGenerics {

	public ComponentsWithGenericsDesignerDetails(Component theComponent) {
		super(theComponent);
	}

}
