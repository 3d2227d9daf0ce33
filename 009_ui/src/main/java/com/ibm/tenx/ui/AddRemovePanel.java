/*
 * A two-list picker: items move from a choose-from list into a selected list through add and
 * remove buttons or by drag and drop, and the full contents of the selected list are this editor's
 * value. The constructor builds a root panel in the given orientation. It holds the choose-from
 * dock, a button strip and the selected dock, and it registers selection listeners that enable the
 * buttons and clear the other list's selection. doAdd and doRemove move items, converting them
 * with toSelected and toChooseFrom. Two flags decide whether an item also stays in, or goes back
 * to, the choose-from list. The HasItems methods act on the choose-from list, and optional up/down
 * buttons reorder the selected list.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.DropEvent;
import com.ibm.tenx.ui.event.DropListener;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Draggable;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.ExtentType;
import com.ibm.tenx.ui.misc.HasItems;
import com.ibm.tenx.ui.misc.HasSelectableItems;
import com.ibm.tenx.ui.misc.Orientation;
import com.ibm.tenx.ui.tree.Tree;
import com.ibm.tenx.ui.window.ErrorDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Panel that allows for adding and removing items from a list.
 *
 * @param <C> The type of items that will be in the choose from list.
 * @param <S> The type of items that will be in the selected list.
 */
@SuppressWarnings("unchecked")
public class AddRemovePanel<C, S> extends Composite implements FieldEditor<Collection<S>>, HasItems<C> {

	/**
	 * Only setHeights reads this: any value other than NONE takes 4 percent instead of 2 from each
	 * list's height. Both public constructors pass NONE.
	 */
	public enum Buttons {
		EDIT, NONE, UP_DOWN, UP_DOWN_EDIT
	}

	/**
	 * Height passed to setNorth for every heading label. It is a field initializer, so it is
	 * already set when the constructor calls the heading setters.
	 */
	private int _headingHeight = 25;
	private Button _add;
	private Button _remove;
	private DockPanel _chooseFromPanel;
	private Panel _buttonsPanel;
	private DockPanel _selectedPanel;

	private HasSelectableItems<C> _chooseFrom;
	private HasSelectableItems<S> _selected;

	/**
	 * When true, doAdd and setValue take added items out of the choose-from list. When false,
	 * toSelected clones Component items, and doAdd records the choose-from selection for doRemove
	 * to restore.
	 */
	private boolean _removeAddedItemsFromChoseFrom = true;
	/**
	 * When true, doRemove puts removed items back into the choose-from list, unless they are
	 * already there, and selects them.
	 */
	private boolean _addRemovedItemsToChooseFrom = true;
	private Buttons _additionalButtons;
	/**
	 * Set only by doAdd when added items stay in the choose-from list. doRemove restores it when
	 * removed items are not returned. It is null until the first such add.
	 */
	private Collection<C> _previouslySelectedChooseFromItems;
	/**
	 * Stays null, and _up and _down with it, until setReorderable(true) is first called.
	 * updateReorderButtons checks the buttons for null.
	 */
	private Panel _reorderButtons;
	private Button _up;
	private Button _down;

	/**
	 * @param chooseFromHeading The heading for the choose from column.
	 * @param chooseFrom The choose from list.
	 * @param selectedHeading The heading for the selected column.
	 * @param selected The selected list.
	 */
	public AddRemovePanel(Object chooseFromHeading,
			HasSelectableItems<C> chooseFrom,
			Object selectedHeading,
			HasSelectableItems<S> selected) {
		this(chooseFromHeading, chooseFrom, selectedHeading, selected, Orientation.HORIZONTAL);
	}

	public AddRemovePanel(Object chooseFromHeading,
			HasSelectableItems<C> chooseFrom,
			Object selectedHeading,
			HasSelectableItems<S> selected,
			Orientation orientation) {
		this(chooseFromHeading, chooseFrom, selectedHeading, selected, orientation, Buttons.NONE);
	}

	/**
	 * Order matters here: each dock must be assigned before its heading setter runs, because the
	 * setters dereference _chooseFromPanel and _selectedPanel. The panels must also be added in
	 * this order so the buttons sit between the two lists.
	 */
	private AddRemovePanel(Object chooseFromHeading,
			HasSelectableItems<C> chooseFrom,
			Object selectedHeading,
			HasSelectableItems<S> selected,
			Orientation orientation,
			Buttons additionalButtons) {
		// Static factory because the root must exist before the super call, when no instance
		// fields are available yet.
		super(createRoot(orientation));

		_chooseFrom = chooseFrom;
		_selected = selected;
		_additionalButtons = additionalButtons;

		Panel root = (Panel)getCompositeRoot();
		root.setFullHeight();
		root.setFullWidth();
		root.setRequiresScrollPanel(false);

		// Selecting in one list clears the other list's selection and updates which of add and
		// remove is enabled.
		chooseFrom.addSelectionListener(new SelectionListener() {
			public void onSelectionChanged(SelectionEvent e) {
				doChooseFromSelectionChanged();
			}
		});
		selected.addSelectionListener(new SelectionListener() {
			public void onSelectionChanged(SelectionEvent e) {
				doSelectedSelectionChanged();
			}
		});

		_chooseFromPanel = createChooseFromPanel(chooseFrom);

		setChooseFromHeading(chooseFromHeading);
		root.add(_chooseFromPanel, CellLayoutData.northwest());

		_buttonsPanel = createAddRemoveButtons(orientation);
		root.add(_buttonsPanel, CellLayoutData.centered());

		_selectedPanel = createSelectedPanel(selected);

		setSelectedHeading(selectedHeading);
		root.add(_selectedPanel, CellLayoutData.northwest());

		// 50/50 becomes 45%, 10% and 45% across for a horizontal root. For a vertical root with
		// Buttons.NONE it becomes 48%, 2% and 48% down.
		switch (orientation) {
			case HORIZONTAL:
				setWidths(50, 50);
				break;
			case VERTICAL:
				setHeights(50, 50);
				break;
		}

		initDragAndDrop();

		// Adds the base class's simple name as a style, plus a subclass's own name when a subclass
		// is used, so both can be styled.
		addStyle(AddRemovePanel.class.getSimpleName());
		if (getClass() != AddRemovePanel.class) {
			addStyle(getClass().getSimpleName());
		}
	}

	/**
	 * The first call with true builds the up/down buttons. A horizontal root gets them appended
	 * after the selected list. In a vertical root the selected dock is taken out and re-added
	 * inside a horizontal wrapper with the buttons beside it. Later calls only toggle visibility,
	 * and a false call before any true call creates nothing.
	 */
	public void setReorderable(boolean reorderable) {
		if (_reorderButtons == null) {
			if (reorderable) {
				_reorderButtons = new VerticalPanel(20);
				_up = new IconButton(Icon.arrowUpBlue(), UIMessages.MOVE_UP, UIMessages.MOVE_UP);
				_up.addActionListener(new ActionListener() {
					@Override
					public void onActionPerformed(ActionEvent e) {
						moveUp();
					}
				});
				_reorderButtons.add(_up);

				_down = new IconButton(Icon.arrowDownBlue(), UIMessages.MOVE_DOWN, UIMessages.MOVE_DOWN);
				_down.addActionListener(new ActionListener() {
					@Override
					public void onActionPerformed(ActionEvent e) {
						moveDown();
					}
				});
				_reorderButtons.add(_down);

				Component root = getCompositeRoot();
				if (root instanceof HorizontalPanel) {
					((HorizontalPanel)root).add(_reorderButtons);
				} else {
					root.remove(_selectedPanel);

					HorizontalPanel wrapper = new HorizontalPanel(10);
					wrapper.add(_selectedPanel);
					wrapper.add(_reorderButtons);
					((VerticalPanel)root).add(wrapper);
				}
			}
		} else {
			_reorderButtons.setVisible(reorderable);
		}

		updateReorderButtons();
	}

	/**
	 * Walks forward from index 1 and swaps each highlighted item with its predecessor, so a block
	 * of highlighted items moves up one place together. With [a,b,c] and {b,c} highlighted: i=1
	 * gives [b,a,c], then i=2 gives [b,c,a]. updateReorderButtons disables up while the first item
	 * is highlighted.
	 */
	private void moveUp() {
		Collection<S> selectedItems = _selected.getSelectedItems();
		if (selectedItems != null) {
			List<S> newItems = new ArrayList<>(_selected.getItems());
			int numItems = newItems.size();
			for (int i = 1; i < numItems; i++) {
				S item = newItems.get(i);
				if (selectedItems.contains(item)) {
					newItems.remove(i);
					newItems.add(i - 1, item);
				}
			}

			// The list is rebuilt from newItems with fresh display values, and then the same items
			// are highlighted again.
			_selected.removeAllItems();

			for (S item : newItems) {
				_selected.addItem(item, getSelectedDisplayValue(item));
			}

			_selected.setSelectedItems(selectedItems);
			updateReorderButtons();
		}
	}

	/**
	 * Walks backward so that an item moved to i+1 is not visited again. With [a,b,c] and {a,b}
	 * highlighted: i=1 gives [a,c,b], then i=0 gives [c,a,b]. A highlighted last item is removed
	 * and appended at the end, so it stays put.
	 */
	private void moveDown() {
		Collection<S> selectedItems = _selected.getSelectedItems();
		if (selectedItems != null) {
			List<S> newItems = new ArrayList<>(_selected.getItems());
			int numItems = newItems.size();
			for (int i = numItems - 1; i >= 0; i--) {
				S item = newItems.get(i);
				if (selectedItems.contains(item)) {
					newItems.remove(i);
					newItems.add(i + 1, item);
				}
			}

			_selected.removeAllItems();

			for (S item : newItems) {
				_selected.addItem(item, getSelectedDisplayValue(item));
			}

			_selected.setSelectedItems(selectedItems);
			updateReorderButtons();
		}
	}

	/**
	 * Drag support is wired only one way at a time: a Draggable choose-from list makes the
	 * selected list a drop target, and a Draggable selected list makes the choose-from list a drop
	 * target.
	 */
	private void initDragAndDrop() {
		if (_chooseFrom instanceof Draggable) {
			((Draggable)_chooseFrom).setDraggable(true);
			((Component)_selected).addDropListener(new DropListener() {
				public void onComponentDropped(DropEvent e) {
					Component dragged = e.getDragged();
					HasSelectableItems<C> chooseFrom = getChooseFrom();

					// Climbs the parent chain so that a drag started on a child row or cell of the
					// choose-from list still counts as coming from it.
					boolean isFromChooseFrom = false;
					Component parent = dragged;
					while (parent != null) {
						if (parent == chooseFrom) {
							isFromChooseFrom = true;
							break;
						}
						parent = parent.getParent();
					}

					if (isFromChooseFrom) {
						// The list's current highlight is moved, not only the dragged component
						// itself.
						Collection<C> items = (Collection<C>) chooseFrom.getSelectedItems();
						doAdd(items);
					}
				}
			});
		}
		if (_selected instanceof Draggable) {
			((Draggable)_selected).setDraggable(true);
			((Component)_chooseFrom).addDropListener(new DropListener() {
				public void onComponentDropped(DropEvent e) {
					Component dragged = e.getDragged();
					HasSelectableItems<S> selected = getSelected();

					boolean isFromSelected = false;
					Component parent = dragged;
					while (parent != null) {
						if (parent == selected) {
							isFromSelected = true;
							break;
						}
						parent = parent.getParent();
					}

					if (isFromSelected) {
						// doRemove iterates a separate list, not the collection returned by
						// getSelectedItems, while it removes items from the selected list.
						Collection<S> items = new ArrayList<S>();
						items.addAll(selected.getSelectedItems());
						doRemove(items);
					}
				}
			});
		}
	}

	/**
	 * Wraps the list in a full-size ScrollPanel when it asks for one, with a border only for a
	 * Tree. The choose-from builder below follows the same rule.
	 */
	private DockPanel createSelectedPanel(HasSelectableItems<S> selected) {
		DockPanel selectedPanel = new DockPanel();
		selectedPanel.setPadCenter(false);
		if (((Component)selected).requiresScrollPanel()) {
			boolean borderVisible = selected instanceof Tree;
			ScrollPanel scroll = new ScrollPanel((Component)selected, borderVisible);
			scroll.setFullWidth();
			scroll.setFullHeight();
			selectedPanel.setCenter(scroll);
		} else {
			selectedPanel.setCenter((Component)selected);
		}
		return selectedPanel;
	}

	private DockPanel createChooseFromPanel(HasSelectableItems<C> chooseFrom) {
		DockPanel chooseFromPanel = new DockPanel();
		chooseFromPanel.setPadCenter(false);
		if (((Component)chooseFrom).requiresScrollPanel()) {
			boolean borderVisible = chooseFrom instanceof Tree;
			ScrollPanel scroll = new ScrollPanel((Component)chooseFrom, borderVisible);
			scroll.setFullWidth();
			scroll.setFullHeight();
			chooseFromPanel.setCenter(scroll);
		} else {
			chooseFromPanel.setCenter((Component)chooseFrom);
		}
		return chooseFromPanel;
	}

	/**
	 * A horizontal layout stacks the buttons vertically with right and left chevrons. A vertical
	 * layout puts them side by side, the add button keeping the right chevron with move-down text
	 * and the remove button using an up chevron. Both start disabled until a selection handler
	 * enables them.
	 */
	private Panel createAddRemoveButtons(Orientation orientation) {
		Panel buttons = null;
		if (orientation == Orientation.HORIZONTAL) {
			buttons = new VerticalPanel(10);
			_add = new IconButton(new Icon(new Glyphicon(Glyphicon.Glyphicons.CHEVRON_RIGHT), null, Icon.Size.SMALL),
					UIMessages.LEFT_TO_RIGHT, UIMessages.LEFT_TO_RIGHT);
		} else {
			buttons = new HorizontalPanel(10);
			_add = new IconButton(new Icon(new Glyphicon(Glyphicon.Glyphicons.CHEVRON_RIGHT), null, Icon.Size.SMALL),
					UIMessages.MOVE_DOWN, UIMessages.MOVE_DOWN);
		}

		_add.setEnabled(false);
		_add.addActionListener(new ActionListener() {
			public void onActionPerformed(ActionEvent e) {
				doAdd(getSelectedChooseFromItems());
			}
		});
		buttons.add(_add, CellLayoutData.centered());

		if (orientation == Orientation.HORIZONTAL) {
			_remove = new IconButton(new Icon(new Glyphicon(Glyphicon.Glyphicons.CHEVRON_LEFT), null, Icon.Size.SMALL),
					UIMessages.RIGHT_TO_LEFT, UIMessages.RIGHT_TO_LEFT);
		} else {
			_remove = new IconButton(new Icon(new Glyphicon(Glyphicon.Glyphicons.CHEVRON_UP), null, Icon.Size.SMALL),
					UIMessages.MOVE_UP, UIMessages.MOVE_UP);
		}

		_remove.setEnabled(false);
		_remove.addActionListener(new ActionListener() {
			public void onActionPerformed(ActionEvent e) {
				doRemove(getSelectedSelectedItems());
			}
		});
		buttons.add(_remove, CellLayoutData.centered());

		return buttons;
	}

	/**
	 * Any orientation not handled by the switch falls through to the exception.
	 */
	private static Component createRoot(Orientation orientation) {
		switch (orientation) {
			case HORIZONTAL:
				return new HorizontalPanel(10);
			case VERTICAL:
				return new VerticalPanel(10);
		}

		throw new BaseRuntimeException();
	}

	/**
	 * A null text removes the heading. Otherwise each call replaces the north label with a new
	 * one, and the centered list, or its scroll panel, is marked as labeled by it.
	 * setSelectedHeading below follows the same rule.
	 */
	public void setChooseFromHeading(Object text) {
		if (text == null) {
			_chooseFromPanel.removeNorth();
		} else {
			Label chooseFromPanelHeading = new Label(StringUtil.toString(text), Style.FIELD_GROUP_TITLE);
			_chooseFromPanel.setNorth(chooseFromPanelHeading, _headingHeight);
			if (_chooseFromPanel.getCenter() != null) {
				_chooseFromPanel.getCenter().setLabeledBy(chooseFromPanelHeading);
			}
		}
	}

	public void setSelectedHeading(Object text) {
		if (text == null) {
			_selectedPanel.removeNorth();
		} else {
			Label selectedPanelHeading = new Label(StringUtil.toString(text), Style.FIELD_GROUP_TITLE);
			_selectedPanel.setNorth(selectedPanelHeading, _headingHeight);
			if (_selectedPanel.getCenter() != null) {
				_selectedPanel.getCenter().setLabeledBy(selectedPanelHeading);
			}
		}
	}

	/**
	 * Reserves 10 percent of the width for the button strip, taking half of it from each side:
	 * 50/50 gives 45%, 10% and 45%. It does nothing unless the root is horizontal.
	 */
	protected void setWidths(int chooseFromPct, int selectedPct) {
		if (getCompositeRoot() instanceof HorizontalPanel) {
			int allowanceForOtherPanels = 10;
			HorizontalPanel root = (HorizontalPanel)getCompositeRoot();
			root.setWidth(_chooseFromPanel, new Extent(chooseFromPct - (allowanceForOtherPanels / 2), ExtentType.PERCENT));
			root.setWidth(_buttonsPanel, new Extent(allowanceForOtherPanels, ExtentType.PERCENT));
			root.setWidth(_selectedPanel, new Extent(selectedPct - (allowanceForOtherPanels / 2), ExtentType.PERCENT));
		}
	}

	/**
	 * Has an effect only with a vertical root. It forces full width, gives the button strip 2
	 * percent, and takes 2 percent (4 with other buttons) from each list: 50/50 gives 48%, 2% and
	 * 48%.
	 */
	protected void setHeights(int chooseFromPct, int selectedPct) {
		if (getCompositeRoot() instanceof VerticalPanel) {
			setWidth(Extent.FULL);
			int allowanceForOtherPanels = 2;
			if (_additionalButtons != Buttons.NONE) {
				allowanceForOtherPanels = 4;
			}
			VerticalPanel root = (VerticalPanel)getCompositeRoot();
			root.setHeight(_chooseFromPanel, new Extent(chooseFromPct - allowanceForOtherPanels, ExtentType.PERCENT));
			root.setHeight(_buttonsPanel, new Extent(2, ExtentType.PERCENT));
			root.setHeight(_selectedPanel, new Extent(selectedPct - allowanceForOtherPanels, ExtentType.PERCENT));
		}
	}

	/**
	 * Remove is always disabled here. Add is enabled when at least one highlighted item passes
	 * validateChooseFrom: of three items with two failing, add is enabled and no dialog shows.
	 * When every item fails, only the first ValidationException is shown in an ErrorDialog.
	 */
	protected void doChooseFromSelectionChanged() {
		Collection<C> chooseFromItems = getSelectedChooseFromItems();
		if (!getSelectedChooseFromItems().isEmpty()) {
			_selected.clearSelection();
		}
		_remove.setEnabled(false);
		if (chooseFromItems.isEmpty()) {
			_add.setEnabled(false);
		} else {
			ValidationException e = null;
			int numValid = 0;
			for (C chooseFromItem : chooseFromItems) {
				try {
					validateChooseFrom(chooseFromItem);
					numValid++;
				} catch (ValidationException e2) {
					if (e == null) {
						e = e2;
					}
				}
			}

			if (numValid == 0) {
				_add.setEnabled(false);

				if (e != null) {
					new ErrorDialog(e).setVisible(true);
					return;
				}
			} else {
				_add.setEnabled(true);
			}
		}
	}

	/**
	 * Mirrors the choose-from handler: a non-empty highlight clears the choose-from highlight, add
	 * is disabled, and remove follows whether anything is highlighted.
	 */
	protected void doSelectedSelectionChanged() {
		Collection<S> selected = getSelectedSelectedItems();
		if (!selected.isEmpty()) {
			_chooseFrom.clearSelection();
		}
		_add.setEnabled(false);
		if (selected.isEmpty()) {
			_remove.setEnabled(false);
		} else {
			_remove.setEnabled(true);
		}
		updateReorderButtons();
	}

	/**
	 * @param removeAddedItemsFromChoseFrom True if all items that are added to the selected list
	 *            should be removed from the choose from list (default). If false, both lists will
	 *            contain the item after it has been added.
	 */
	public void setRemoveAddedItemsFromChoseFrom(boolean removeAddedItemsFromChoseFrom) {
		_removeAddedItemsFromChoseFrom = removeAddedItemsFromChoseFrom;
	}

	/**
	 * @param addRemovedItemsToChooseFrom True if all items that are removed from the selected list
	 *            should be added back to the choose from list (default). If false, removed items
	 *            will not be added back to the choose from list.
	 */
	public void setAddRemovedItemsToChooseFrom(boolean addRemovedItemsToChooseFrom) {
		_addRemovedItemsToChooseFrom = addRemovedItemsToChooseFrom;
	}

	/**
	 * Items failing validateChooseFrom are skipped silently. Each valid item is removed from the
	 * choose-from list, when configured, before its converted form is added to the selected list.
	 * Only non-null converted items end up highlighted.
	 */
	protected void doAdd(Collection<C> chooseFromItems) {
		List<S> itemsToSelect = new ArrayList<S>();
		for (C item : chooseFromItems) {
			try {
				validateChooseFrom(item);
			} catch (ValidationException e2) {
				continue;
			}

			if (_removeAddedItemsFromChoseFrom) {
				removeAddedItemFromChooseFrom(item);
			}

			S itemAdded = addItemToSelected(item);
			if (itemAdded != null) {
				itemsToSelect.add(itemAdded);
			}
		}

		// When items stay in the choose-from list, its highlight is remembered for doRemove to
		// restore and then cleared, so add cannot be pressed twice for the same items.
		if (!_removeAddedItemsFromChoseFrom) {
			_previouslySelectedChooseFromItems = getSelectedChooseFromItems();
			_chooseFrom.clearSelection();
		}
		_add.setEnabled(false);
		// The new items are highlighted in the selected list and a selection change is fired on
		// it. Listeners then see the value change, and remove takes focus.
		_selected.setSelectedItems(itemsToSelect);
		_selected.fireSelectionChanged();
		fireValueChanged();
		updateReorderButtons();

		_remove.focus();
	}

	protected Collection<C> getSelectedChooseFromItems() {
		return _chooseFrom.getSelectedItems();
	}

	protected Collection<S> getSelectedSelectedItems() {
		return _selected.getSelectedItems();
	}

	/**
	 * Converts through toSelected and displays the result with getSelectedDisplayValue. The
	 * converted item is returned so doAdd can highlight that instance.
	 */
	protected S addItemToSelected(C item) {
		S selectedItem = toSelected(item);
		String selectedItemDisplay = getSelectedDisplayValue(selectedItem);
		_selected.addItem(selectedItem, selectedItemDisplay);
		return selectedItem;
	}

	protected String getChooseFromDisplayValue(C item) {
		return StringUtil.toString(item);
	}

	/**
	 * Converts back with toChooseFrom and adds only when chooseFromContains reports no equal item,
	 * so returning an item never creates a duplicate.
	 */
	protected void addItemToChooseFrom(S item) {
		C chooseFromItem = toChooseFrom(item);
		if (!chooseFromContains(chooseFromItem)) {
			String chooseFromDisplay = getChooseFromDisplayValue(chooseFromItem);
			_chooseFrom.addItem(chooseFromItem, chooseFromDisplay);
		}
	}

	/**
	 * Uses the collection's contains, so equality is decided by the items' equals method.
	 */
	protected boolean chooseFromContains(C item) {
		return _chooseFrom.getItems().contains(item);
	}

	protected String getSelectedDisplayValue(S item) {
		return StringUtil.toString(item);
	}

	/**
	 * This method can be overridden if a chooseFrom item should be transformed prior to being added
	 * to the selected list. This is useful when a new item represents a clone of a prototype item
	 * when multiple selected items will be able to be configured individually.
	 */
	protected S toSelected(C chooseFrom) {
		// Components that stay in the choose-from list are cloned, so each add produces a separate
		// copy. The public clone method is called by reflection, and any reflection failure,
		// including a clone that is not public, is rethrown as a BaseRuntimeException.
		if (chooseFrom instanceof Component && !_removeAddedItemsFromChoseFrom) {
			if (!(chooseFrom instanceof Cloneable)) {
				throw new BaseRuntimeException(
						"choose-from components must implement Cloneable if they are not removed from the choose-from panel!");
			}
			try {
				chooseFrom = (C)chooseFrom.getClass().getMethod("clone").invoke(chooseFrom);
			} catch (IllegalArgumentException e) {
				throw new BaseRuntimeException(e);
			} catch (SecurityException e) {
				throw new BaseRuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new BaseRuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new BaseRuntimeException(e);
			} catch (NoSuchMethodException e) {
				throw new BaseRuntimeException(e);
			}
		}
		return (S)chooseFrom;
	}

	/**
	 * This method can be overridden if a selected item should be transformed prior to being added
	 * to the choose from list.
	 */
	protected C toChooseFrom(S selected) {
		// The default is an unchecked cast, so it assumes a selected item already has the
		// choose-from type at runtime.
		return (C)selected;
	}

	/**
	 * Each item is removed from the selected list and, when configured, returned to the
	 * choose-from list, where its converted form is highlighted. When items are not returned, the
	 * choose-from highlight recorded by the last doAdd is restored instead. Add is then enabled
	 * even if the choose-from list has nothing highlighted.
	 */
	protected void doRemove(Collection<S> items) {
		Collection<C> itemsToSelect = new ArrayList<C>();
		for (S item : items) {
			_selected.removeItem(item);
			if (_addRemovedItemsToChooseFrom) {
				addItemToChooseFrom(item);
				C chooseFrom = toChooseFrom(item);
				if (chooseFrom != null) {
					itemsToSelect.add(chooseFrom);
				}
			}
		}

		if (!_addRemovedItemsToChooseFrom && _previouslySelectedChooseFromItems != null) {
			itemsToSelect = _previouslySelectedChooseFromItems;
		}

		if (!itemsToSelect.isEmpty()) {
			_chooseFrom.setSelectedItems(itemsToSelect);
		}
		_remove.setEnabled(false);
		_add.setEnabled(true);
		updateReorderButtons();

		_add.focus();
		fireValueChanged();
	}

	/**
	 * Up is disabled while the first item is highlighted and down while the last one is, because
	 * moveUp and moveDown cannot move those further.
	 */
	private void updateReorderButtons() {
		if (_up != null && _down != null) {
			Collection<S> selectedItems = getSelectedSelectedItems();
			if (selectedItems == null || selectedItems.isEmpty()) {
				_up.setEnabled(false);
				_down.setEnabled(false);
			} else {
				if (selectedItems.contains(_selected.getItem(0))) {
					_up.setEnabled(false);
				} else {
					_up.setEnabled(true);
				}

				if (selectedItems.contains(_selected.getItem(_selected.getItemCount() - 1))) {
					_down.setEnabled(false);
				} else {
					_down.setEnabled(true);
				}
			}
		}
	}

	/**
	 * @param chooseFrom The choose from item to validate. If an exception is thrown, the item will
	 *            not be added.
	 */
	protected void validateChooseFrom(C chooseFrom) throws ValidationException {

	}

	/**
	 * Returns every item in the selected list, highlighted or not, which is why getValue returns
	 * it. getSelectedSelectedItems returns only the highlighted ones.
	 */
	public Collection<S> getSelectedItems() {
		return _selected.getItems();
	}

	public HasSelectableItems<C> getChooseFrom() {
		return _chooseFrom;
	}

	public HasSelectableItems<S> getSelected() {
		return _selected;
	}

	/**
	 * In remove mode the current items go back to the choose-from list first, then the list is
	 * replaced, and then each new item's counterpart is taken out. Current [a] and new [b] leave a
	 * in choose-from and b out. A null value skips that last step.
	 */
	@Override
	public void setValue(Collection<S> value) {
		if (_removeAddedItemsFromChoseFrom) {
			for (S item : getSelectedItems()) {
				addItemToChooseFrom(item);
			}
		}

		_selected.setItems(value);

		if (_removeAddedItemsFromChoseFrom && value != null) {
			for (S item : value) {
				C chooseFromItem = toChooseFrom(item);
				if (chooseFromItem != null) {
					removeAddedItemFromChooseFrom(chooseFromItem);
				}
			}
		}

		updateReorderButtons();
	}

	@Override
	public Collection<S> getValue() throws ValidationException {
		return getSelectedItems();
	}

	/**
	 * Listeners are registered under VALUE_CHANGED, the event fired after each add or remove.
	 */
	@Override
	public void addValueListener(ValueListener l) {
		addListener(EventType.VALUE_CHANGED, l);
	}

	@Override
	public void removeValueListener(ValueListener l) {
		removeListener(EventType.VALUE_CHANGED, l);
	}

	/**
	 * Placeholder and required are stored only as component properties; nothing else in this class
	 * reads them.
	 */
	@Override
	public void setPlaceholder(Object placeholder) {
		set(Property.PLACEHOLDER, placeholder);
	}

	@Override
	public void setRequired(boolean required) {
		set(Property.REQUIRED, required);
	}

	@Override
	public Component getComponent() {
		return this;
	}

	/**
	 * The HasItems methods from here on all act on the choose-from list, so they set the
	 * candidates and not the value.
	 */
	@Override
	public void addItem(C item) {
		_chooseFrom.addItem(item);
	}

	@Override
	public void addItem(C item, Object displayValue) {
		_chooseFrom.addItem(item, displayValue);
	}

	@Override
	public int getItemCount() {
		return _chooseFrom.getItemCount();
	}

	@Override
	public C getItem(int index) {
		return _chooseFrom.getItem(index);
	}

	@Override
	public Collection<C> getItems() {
		return _chooseFrom.getItems();
	}

	@Override
	public void removeItem(C item) {
		_chooseFrom.removeItem(item);
	}

	@Override
	public void removeAllItems() {
		_chooseFrom.removeAllItems();
	}

	@Override
	public void setItems(Collection<C> items) {
		_chooseFrom.setItems(items);
	}

	@Override
	public String getFormattedItemValue(C item) {
		return _chooseFrom.getFormattedItemValue(item);
	}

	/**
	 * Hook used by doAdd and setValue to take an added item out of the choose-from list; the
	 * default removes it directly.
	 */
	protected void removeAddedItemFromChooseFrom(C item) {
		_chooseFrom.removeItem(item);
	}
}
