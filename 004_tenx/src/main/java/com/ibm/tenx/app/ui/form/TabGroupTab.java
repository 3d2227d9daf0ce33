/*
 * A tab that groups several relationship tabs into one vertical tab panel with the tabs on its
 * west side. The constructor rejects any relationship whose mapping type is not one-to-many or
 * many-to-many, so errors appear when the tab is built rather than when it is opened.
 * createContent then creates one nested tab per relationship, in the given order.
 */
package com.ibm.tenx.app.ui.form;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.tab.TabPanel;

public class TabGroupTab extends Tab {
	private Attribute[] _relationships;

	public TabGroupTab(Object text, Attribute... relationships) {
		super(text);

		_relationships = relationships;

		// Verify that we expect to handle all types of relationships specified
		for (Attribute relationship : _relationships) {
			switch (relationship.getMappingType()) {
			case ONE_TO_MANY:
			case MANY_TO_MANY:
				break;

			default:
				throw new BaseRuntimeException("Don't know how to create a tab for attribute "
						+ "with mapping type " + relationship.getMappingType() + "!");
			}
		}
	}

	@Override
	protected Component createContent() {
		TabPanel tabPanel = new TabPanel(TabPanel.TabOrientation.WEST);

		for (Attribute relationship : _relationships) {
			switch (relationship.getMappingType()) {
			case ONE_TO_MANY:
				// Nested tabs get no entity through setEntity, so each one reads the entity from
				// its form's data.
				tabPanel.add(new OneToManyTab(relationship));
				break;

			case MANY_TO_MANY:
				// Many-to-many relationships in a group always use the two-table style.
				tabPanel.add(new ManyToManyTab<>(relationship, ManyToManyTab.Style.TWO_TABLES));
				break;

			default:
				throw new BaseRuntimeException("Don't know how to create a tab for attribute "
						+ "with mapping type " + relationship.getMappingType() + "!");
			}
		}
		return tabPanel;
	}
}
