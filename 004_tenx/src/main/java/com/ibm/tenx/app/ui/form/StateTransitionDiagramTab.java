/*
 * A tab that draws a state-transition diagram for the entity held by its form, titled with the
 * workflow message unless another title is given.
 */
package com.ibm.tenx.app.ui.form;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.ui.misc.StateTransitionDiagram;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.tab.Tab;

public class StateTransitionDiagramTab extends Tab {
	public StateTransitionDiagramTab() {
		this(AppMessages.WORKFLOW);
	}
	
	public StateTransitionDiagramTab(Object title) {
		super(title);
	}

	@Override
	protected Component createContent() {
		Entity entity = (Entity) getForm().getData();
		// The diagram is created at a fixed size of 630 by 450.
		return new StateTransitionDiagram(entity, 630, 450);
	}
}
