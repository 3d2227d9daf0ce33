/*
 * Dialog that shows an existing EntityTable in configuration mode under its own toolbar and lets
 * the user add columns for attributes of the entity definition passed in. The add-column button
 * opens an AttributeSelectionDialog, and only when that dialog closes without cancel is the chosen
 * attribute handed to the table's addColumn. Both the entity definition and the table are kept in
 * fields, so every later change applies to the same table instance shown in the dialog.
 */
package com.ibm.tenx.workbench.table;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.app.ui.misc.AttributeSelectionDialog;
import com.ibm.tenx.app.ui.misc.NonCollectionsAttributeFilter;
import com.ibm.tenx.app.ui.table.EntityTable;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Toolbar;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;
import com.ibm.tenx.workbench.WorkbenchMessages;

class TableEditorDialog extends Dialog {

	private EntityDefinition _entityDefn;
	private EntityTable _table;

	TableEditorDialog(EntityDefinition entityDefn, EntityTable table) {
		// The title ends with the table's fully qualified class name so the user can see which
		// table class is being edited; the dialog opens at 800 by 600 with OK and Cancel buttons.
		super(WorkbenchMessages.EDIT_TABLE.translate() + " - " + table.getClass().getName(), 800, 600, false, Buttons.OK_CANCEL);
		_entityDefn = entityDefn;
		_table = table;
		setMaximizable(true);
		setMinimizable(true);

		setOkayText(WorkbenchMessages.SAVE_CHANGES);

		// The table's own toolbar is hidden because the dialog supplies its own toolbar above it.
		table.setToolbarVisible(false);
		table.setFullWidth();

		VerticalPanel col = new VerticalPanel();
		col.setFullWidth();

		Toolbar bar = new Toolbar(Toolbar.ToolbarStyle.PLAIN);
		Button addColumn = new Button(WorkbenchMessages.ADD_COLUMN.ellipsis());
		addColumn.addActionListener(new ActionListener() {
			@Override
			public void onActionPerformed(ActionEvent e) {
				doAddColumn();
			}
		});
		bar.addRight(addColumn);

		Button delete = new Button(WorkbenchMessages.DELETE.ellipsis());
		delete.addActionListener(new ActionListener() {
			@Override
			public void onActionPerformed(ActionEvent e) {
				doDelete();
			}
		});
		bar.addRight(delete);

		col.add(bar);

		table.setMode(Table.TableMode.CONFIGURATION);
		col.add(table);

		setContent(col);
	}

	private void doAddColumn() {
		// The selection dialog lists attributes of _entityDefn, narrowed by the
		// NonCollectionsAttributeFilter passed to it.
		AttributeSelectionDialog dialog = new AttributeSelectionDialog(_entityDefn, false,
				new NonCollectionsAttributeFilter());
		dialog.addListener(new WindowListener() {
			@Override
			public void windowClosed(WindowEvent e) {
				// On cancel nothing is added; otherwise the selected attribute is read back from
				// the closing dialog, which is the event source.
				if (!e.isCancelled()) {
					addField(((AttributeSelectionDialog) e.getSource()).getSelectedAttribute());
				}
			}
		});
		dialog.setVisible(true);
	}

	/**
	 * Delegates to the table kept in _table, so the new column appears in the table shown in this
	 * dialog.
	 */
	private void addField(Attribute attribute) {
		_table.addColumn(attribute);
	}

	private void doDelete() {
		new MessageDialog(WorkbenchMessages.DELETE, new Message("Under Construction")).setVisible(true);
	}
}
