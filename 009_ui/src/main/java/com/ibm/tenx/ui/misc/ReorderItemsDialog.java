/*
 * Shows a list of items in an OK/Cancel dialog with move-up and move-down buttons to its right, so
 * the user can reorder the selected items. Selection changes call doSelectionChanged, which
 * enables each button only when the selection does not include the list end that button moves
 * toward. The move methods shift every selected item by one place and then restore the selection,
 * and the caller reads the final order through getItems.
 */
package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.DockPanel;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;

import java.util.Collection;
import java.util.List;

public class ReorderItemsDialog<E> extends Dialog {
	private ListBox<E> _items = new ListBox<E>(true);
	private Button _moveUp;
	private Button _moveDown;

	/**
	 * Creates a dialog that can be used for reordering a collection of items. It provides "move up" and "move down" buttons.
	 * 
	 * @param title
	 *            The title
	 * @param width
	 *            The width
	 * @param height
	 *            The height
	 * @param items
	 *            The items
	 */
	public ReorderItemsDialog(Object title, int width, int height, Collection<E> items) {
		super(title, width, height, true, Buttons.OK_CANCEL);

		_items.setFullWidth();
		_items.setFullHeight();
		_items.setItems(items);
		_items.addSelectionListener(new SelectionListener() {
			public void onSelectionChanged(SelectionEvent e) {
				doSelectionChanged();
			}
		});

		int buttonWidth = 100;
		VerticalPanel vp = new VerticalPanel(5);
		vp.setPadding(10);
		_moveUp = new Button(UIMessages.MOVE_UP);
		_moveUp.setWidth(buttonWidth);
		_moveUp.addActionListener(new ActionListener() {
			public void onActionPerformed(ActionEvent e) {
				doMoveUp();
			}
		});
		_moveUp.setEnabled(false);
		vp.add(_moveUp);
		_moveDown = new Button(UIMessages.MOVE_DOWN);
		_moveDown.setWidth(buttonWidth);
		_moveDown.addActionListener(new ActionListener() {
			public void onActionPerformed(ActionEvent e) {
				doMoveDown();
			}
		});
		_moveDown.setEnabled(false);
		vp.add(_moveDown);

		DockPanel dock = new DockPanel();
		dock.setCenter(_items);
		dock.setEast(vp, buttonWidth + 20);

		setContent(dock);
	}

	/**
	 * Returns a list of the final items as ordered by the user of this dialog
	 * 
	 * @return The items
	 */
	public List<E> getItems() {
		return _items.getItems();
	}

	/**
	 * Walks from top to bottom and reinserts each selected item one index higher; the ascending
	 * walk leaves a moved item behind the loop, so it moves only once. Example: [A,B,C,D] with B
	 * and C selected becomes [B,A,C,D], then [B,C,A,D]. The button is enabled only when item 0 is
	 * unselected, so i - 1 never drops below 0.
	 */
	private void doMoveUp() {
		int numItems = _items.getItemCount();
		List<E> selectedItems = _items.getSelectedItems();
		for (int i = 0; i < numItems; i++) {
			E item = _items.getItem(i);
			if (selectedItems.contains(item)) {
				_items.removeItem(item);
				_items.addItem(item, i - 1);
			}
		}
		// restore selected items
		_items.setSelectedItems(selectedItems);
		// Fires a selection change so the button states are recomputed for the new positions.
		_items.fireSelectionChanged();
	}

	/**
	 * Mirrors doMoveUp but walks from bottom to top: [A,B,C,D] with B and C selected becomes
	 * [A,B,D,C], then [A,D,B,C].
	 */
	private void doMoveDown() {
		int numItems = _items.getItemCount();
		List<E> selectedItems = _items.getSelectedItems();
		for (int i = numItems - 1; i >= 0; i--) {
			E item = _items.getItem(i);
			if (selectedItems.contains(item)) {
				_items.removeItem(item);
				_items.addItem(item, i + 1);
			}
		}
		// restore selected items
		_items.setSelectedItems(selectedItems);
		_items.fireSelectionChanged();
	}

	private void doSelectionChanged() {
		List<E> selectedItems = _items.getSelectedItems();
		if (selectedItems.isEmpty()) {
			_moveUp.setEnabled(false);
			_moveDown.setEnabled(false);
		} else {
			_moveUp.setEnabled(!selectedItems.contains(_items.getItem(0)));
			_moveDown.setEnabled(!selectedItems.contains(_items.getItem(_items.getItemCount() - 1)));
		}
	}
}
