package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Glyphicon.Glyphicons;
import com.ibm.tenx.ui.SuggestBox.Suggestion;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.KeyPressedEvent;
import com.ibm.tenx.ui.event.KeyPressedListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.form.field.FieldValidationException;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.misc.HasItems;
import com.ibm.tenx.ui.misc.KeyCode;
import com.ibm.tenx.ui.misc.NewValueHandler;
import com.ibm.tenx.ui.window.ErrorDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This component uses a SuggestBox as the input and displays it's selections 
 * inside of this container in the style that is similar to how Web browsers 
 * display their list of email recipients(where each recipient is displayed as 
 * a styled label with a delete button inside of it), or similar to how 
 * LinkedIn displays the list of people whom are being adding to a post as the
 * poster continues to type into the input. This component has it's own 
 * CSS style so that user has the ability to make it look any way they'd like, 
 * similar to how the SuggestBox is styled.
 * 
 *
 * @param <T> the type of object in the list
 */
public class SuggestBoxPanel<T> extends Composite implements FieldEditor<Collection<T>>, HasItems<T>, KeyPressedListener, NewValueHandler<T> {
	
	/**
	 * The suggest box is always the last child of the root panel; item panels are inserted before
	 * it at index getComponentCount() - 1.
	 */
	private SuggestBox<T> _suggestBox;
	/**
	 * Suggestions hidden from the popup while their item is selected, keyed by item, so they can
	 * be put back when the item is removed.
	 */
	private Map<T, Suggestion> _removedSuggestions;
	private Message _invalidValueMsg;
	private Object _elementName;
	private NewValueHandler<T> _newValueHandler;
	private boolean _required;
		
	public SuggestBoxPanel(SuggestBox<T> suggestBox) {
		super(new FlowPanel());
		_removedSuggestions = new HashMap<T, Suggestion>();
		
		_suggestBox = suggestBox;
		setStyle(SuggestBoxPanel.class.getSimpleName());

		// A non-null value picked in the suggest box becomes a new chip and fires a value changed
		// event.
		_suggestBox.addValueListener(new ValueListener() {
			@Override
			public void onValueChanged(ValueEvent e) {
				doValueChanged();
			}
		});
		
		// Backspace in the input removes the last chip.
		_suggestBox.addKeyPressedListener(new KeyPressedListener() {
			@Override
			public void onKeyPressed(KeyPressedEvent e) {
				removeLastValue();
			}
		}, KeyCode.BACKSPACE);

		FlowPanel root = (FlowPanel)getCompositeRoot();
		// Anchoring the popup to the whole panel rather than the input keeps it aligned under the
		// chips as well as the text.
		_suggestBox.setPopupRelativeTo(root);
		root.add(_suggestBox);
	}
	
	private void doValueChanged() {
		T newValue = _suggestBox.getValue();
		if(newValue != null) {
			addValue(newValue, true);
			// Once a chip exists, the inner box no longer needs to show its own required state.
			_suggestBox.setRequired(false);
		}
	}
	
	public SuggestBox<T> getSuggestBox() {
		return _suggestBox;
	}
	
	/**
	 * Adds a new item to the suggest box's list of items.
	 */
	@Override
	public void addItem(T item) {
		addItem(item, null);		
	}

	@Override
	public void addItem(T item, Object popupPanelText) {
		addItem(item, popupPanelText, null);		
	}
	
	/**
	 * Adds a suggestion with the specified display text and value.
	 * 
	 * @param item the item to add
	 * @param popupPanelText the text to show in the popup panel
	 * @param textBoxText the text to show in the text box (if different from 
	 *        the popup panel text
	 */
	public void addItem(T item, Object popupPanelText, Object textBoxText) {
		_suggestBox.addItem(item, popupPanelText, textBoxText);		
	}
	
	@Override
	public int getItemCount() {
		return _suggestBox.getItemCount();
	}

	@Override
	public T getItem(int index) {
		return _suggestBox.getItem(index);
	}

	@Override
	public Collection<T> getItems() {
		return _suggestBox.getItems();
	}

	@Override
	public void removeItem(T item) {
		// The item is removed from the suggest box before the chip lookup, so it happens even when
		// no chip shows the item.
		_suggestBox.removeItem(item);
		SuggestBoxItemPanel<T> itemPanel = getItemPanel(item);
		if(itemPanel != null) {
			// Restoring the hidden suggestion lets the user pick this item again.
			if(_removedSuggestions.containsKey(item)){
				Suggestion s = _removedSuggestions.remove(item);
				_suggestBox.addSuggestion(s);
			}
			itemPanel.removeFromParent();
			// Only fires when a chip was actually removed.
			fireValueChanged();
		}
	}

	@Override
	public void removeAllItems() {
		_suggestBox.removeAllItems();
		// Clearing through setValue(null) also removes every chip.
		setValue(null);
	}
	
	/**
	 * NOTE: This method will update the suggest box with items as well as it's 
	 * value. See {@link #setValue(Collection)} to merely set the value of items
	 * in the panel.
	 */
	@Override
	public void setItems(Collection<T> items) {
		// Chips are cleared first so none is left pointing at an item the new list lacks.
		removeAllItems();
		_suggestBox.setItems(items);
	}

	@Override
	public String getFormattedItemValue(T item) {
		return _suggestBox.getFormattedItemValue(item);
	}

	/**
	 * NOTE: The difference between this method and {@link #setItems(Collection)}
	 * is that {@link #setItems(Collection)} will update the suggest box with
	 * different items as well as the value. This method will not change the 
	 * items the suggest box displays, only the values in this panel.
	 */
	@Override
	public void setValue(Collection<T> value) {
		FlowPanel root = (FlowPanel)getCompositeRoot();
		// Only chip panels are removed; the suggest box itself stays in the root.
		List<Component> children = root.getComponents(true);
		if(children != null) {
			for(Component child : children) {
				if(child instanceof SuggestBoxItemPanel) {
					T item = ((SuggestBoxItemPanel<T>) child).getItem();
					if(_removedSuggestions.containsKey(item)) {
						_suggestBox.addSuggestion(_removedSuggestions.remove(item));
					}
					child.removeFromParent();
				}
			}			
		}
		if (value != null) {
			for(T item : value) {
				// Each value is added to the suggest box's items before its suggestion is looked
				// up, so getSuggestion can find it.
				addItem(item);
				Suggestion s = _suggestBox.getSuggestion(item);
				_removedSuggestions.put(item, s);
				_suggestBox.removeSuggestion(s);
				SuggestBoxItemPanel<T> itemPanel = new SuggestBoxItemPanel<T>(this, item, getFormattedItemValue(item));
				// Inserting before the last child keeps chips in value order ahead of the input.
				root.add(itemPanel, root.getComponentCount() - 1);
			}			
		}
		// Setting a non-empty value clears the inner required state; an empty or null value leaves
		// it as it was.
		if(_required) {
			if(value != null && !value.isEmpty()) {
				_suggestBox.setRequired(false);
			}
		}
	}

	/**
	 * Adds a selected value to the list without firing a value changed event.
	 * 
	 * @param value the value to add
	 */
	public void addValue(T value) {
		addValue(value, false);
	}

	/**
	 * Adds a selected value to the list and optionally fires a value changed
	 * event.
	 * 
	 * @param value the value to add
	 * @param fireValueChanged whether to fire an event
	 */
	public void addValue(T value, boolean fireValueChanged) {
		addValue(value, fireValueChanged, true);
	}
	
	/**
	 * updateFocus is false when called from getValue, so reading the value does not move focus.
	 */
	private void addValue(T value, boolean fireValueChanged, boolean updateFocus) {
		addItem(value);
		SuggestBoxItemPanel<T> itemPanel = new SuggestBoxItemPanel<T>(this, value, getFormattedItemValue(value));
		FlowPanel root = (FlowPanel)getCompositeRoot();
		root.add(itemPanel, root.getComponentCount() - 1);
		// Clearing the input before the suggestion is removed keeps the typed text from being read
		// again as a new value.
		_suggestBox.setValue(null);
		_suggestBox.setRequired(false);
		Suggestion s = _suggestBox.getSuggestion(value);
		_removedSuggestions.put(value, s);
		_suggestBox.removeSuggestion(s);
		if(fireValueChanged) {
			fireValueChanged();
		}
		if(updateFocus) {
			_suggestBox.focus();
		}
	}
	
	/**
	 * Removes user selected value from the list of selected values. 
	 * 
	 * @param value to be removed from the list of selected values
	 */
	public void removeValue(T value) {
		List<Component> children = getComponents(true);
		if(children != null) {
			for(Component child : children) {
				if(child instanceof SuggestBoxItemPanel) {
					// ObjectUtil.equals is used so a null value can match; only the first matching
					// chip is removed.
					if(ObjectUtil.equals(((SuggestBoxItemPanel<T>) child).getItem(), value)) {
						child.removeFromParent();
						break;
					}
				}
			}			
		}
	}

	@Override
	public List<T> getValue() throws ValidationException {
		// Leftover text in the input is treated as a pending entry before the chips are read.
		String textEntered = StringUtil.toString(_suggestBox.getText());
		if(textEntered != null) {
			// Without any non-backspace key code enabled, leftover text cannot become a value and
			// fails validation.
			if(!supportsNewValues()) {
				if(_invalidValueMsg != null && _elementName != null) {
					throw new FieldValidationException(this, _invalidValueMsg.args(_elementName, textEntered));					
				}
				else {
					throw new FieldValidationException(this, UIMessages.INVALID_VALUE_X.args(textEntered));
				}
			}
			T newValue = onNewValue(textEntered);
			// The committed text becomes a chip and fires value changed, so getValue can change
			// the panel as a side effect.
			addValue(newValue, true, false);
		}
		// Values come back in chip order, which is the order they were added.
		List<T> items = new ArrayList<T>();
		List<Component> children = getComponents(true);
		if(children != null) {
			for(Component child : children) {
				if(child instanceof SuggestBoxItemPanel) {
					items.add(((SuggestBoxItemPanel<T>) child).getItem());
				}
			}			
		}
		return items;
	}

	@Override
	public void addValueListener(ValueListener l) {
		addListener(EventType.VALUE_CHANGED, l);
	}
	
	private SuggestBoxItemPanel<T> getItemPanel(T item) {
		Panel root = (Panel)getCompositeRoot();
		List<Component> children = root.getComponents(true);
		if(children != null) {
			for(Component child : children) {
				if(child instanceof SuggestBoxItemPanel) {
					// Unlike removeValue this uses equals on the chip item directly, so a chip
					// holding null would throw here.
					if(((SuggestBoxItemPanel<T>) child).getItem().equals(item)) {
						return (SuggestBoxItemPanel<T>) child;
					}
				}
			}			
		}
		return null;
	}

	@Override
	public void removeValueListener(ValueListener l) {
		removeListener(EventType.VALUE_CHANGED, l);
	}
	
	/**
	 * Set the HTML placeholder attribute value.
	 * 
	 * @param placeholder the placeholder to set
	 */
	@Override
	public void setPlaceholder(Object placeholder) {
		_suggestBox.setPlaceholder(placeholder);
	}
	
	@Override
	public void setRequired(boolean required) {
		// Only a real change triggers updateRequired.
		if (_required != required) {
			_required = required;
			updateRequired();
		}
	}
	
	private void updateRequired() {
		// Note: required in this instance really means that at least one
		// value must be present
		if (_required) {
			List<T> value = null;
			// getValue may throw on leftover text or commit it; any failure leaves value null,
			// which counts as empty.
			try {
				value = getValue();
				if(value.isEmpty()) {
					value = null;
				}
			} catch (Throwable e) {
				//ignore
			}
			// The inner box is marked required only while no chip exists.
			_suggestBox.setRequired(_required && (value == null));
		} else {
			_suggestBox.setRequired(false);
		}
	}

	@Override
	public Component getComponent() {
		return this;
	}
	
	/**
	 * Set the key codes which will trigger the SuggestBoxPanel to attempt to
	 * save the new value in the text box.
	 * 
	 * @param keyCodes the key codes that should trigger validation
	 */
	public void setNewValueKeyCodes(KeyCode... keyCodes) {
		// Listeners are added, not replaced, so repeated calls accumulate key codes.
		_suggestBox.addKeyPressedListener(this, keyCodes);
	}
	
	/**
	 * Determines if new values can be entered, i.e. whether any key code
	 * other than backspace is enabled on the suggest box.
	 * 
	 * @return whether new values are supported
	 */
	protected boolean supportsNewValues() {
		for (KeyCode enabledKeyCode : _suggestBox.getEnabledKeyCodes()) {
			if (enabledKeyCode != KeyCode.BACKSPACE) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Remove the last value in the list of currently entered values.
	 */
	private void removeLastValue() {
		if (StringUtil.toString(_suggestBox.getText()) != null) {
			return;
		}
		List<T> value = null;
		try {
			// getValue can also throw when leftover text is not accepted as a new value.
			value = getValue();
		} catch (ValidationException e) {
			// Should never occur
			throw new BaseRuntimeException(e);
		}
		if (value != null && !value.isEmpty()) {
			// The last chip in order is removed, matching backspace in an email recipient field.
			T lastElement = value.get(value.size() - 1);
			removeValue(lastElement);
			if (_removedSuggestions.containsKey(lastElement)) {
				Suggestion s = _removedSuggestions.remove(lastElement);
				_suggestBox.addSuggestion(s);
			}
			fireValueChanged();			
		}		
	}

	@Override
	public void onKeyPressed(KeyPressedEvent e) {
		if (e.getKeyPressed() == KeyCode.BACKSPACE) {
			removeLastValue();
			// After removing a chip the required state is recomputed, since the panel may now be
			// empty.
			updateRequired();
		} else {
			String textEntered = StringUtil.toString(_suggestBox.getText());
			if(textEntered != null) {
				try {
					T newValue = onNewValue(textEntered);
					addValue(newValue, true);
					_suggestBox.setRequired(false);
				} catch (ValidationException ex) {
					// A rejected new value is shown in an error dialog and the text stays in the
					// input.
					new ErrorDialog(ex).setVisible(true);
				}
			}
		}
	}

	/**
	 * Sets the value that will be displayed in the error dialog if the user 
	 * attempts to enter a value that does not exist.  This allows users to 
	 * customize this error dialog as they see fit.
	 * 
	 * @param invalidValueMsg the value to display with the pop up dialog
	 * @param elementName customizable string that contains the element's name 
	 */
	public void setInvalidValueMessage(Message invalidValueMsg, Object elementName) {
		_invalidValueMsg = invalidValueMsg;
		_elementName = elementName;
	}
	
	@Override
	public T onNewValue(String textEntered) throws ValidationException {
		if(_newValueHandler == null) {
			// With no handler set, entering new text fails unless a subclass overrides this
			// method.
			throw new UnsupportedOperationException("Subclasses that support new values must override this method!");
		}
		return _newValueHandler.onNewValue(textEntered);
	}

	/**
	 * Set a new value handler for this SuggestBoxPanel
	 * 
	 * @param newValueHandler the new value handler
	 */
	public void setNewValueHandler(NewValueHandler<T> newValueHandler) {
		_newValueHandler = newValueHandler;
	}


	/**
	 * This private class allows us to created a formated panel that looks like 
	 * a button to hold the selected values.
	 *
	 * @param <T> the type of item
	 */
	private static final class SuggestBoxItemPanel<T> extends FlowPanel implements ActionListener {
		
		private SuggestBoxPanel<T> _panel;
		private T _item;
		
		private SuggestBoxItemPanel(SuggestBoxPanel<T> panel, T item, Object displayValue) {
			_panel = panel;
			_item = item;
			setStyle(SuggestBoxItemPanel.class.getSimpleName());
			Label l = new Label(displayValue);
			add(l);
			// The remove button removes this chip's item through the owning panel, which also
			// restores its suggestion.
			IconButton delete = new IconButton(new Icon(new Glyphicon(Glyphicons.REMOVE)), null, UIMessages.CLOSE);
			delete.addActionListener(this);
			add(delete);
		}
		
		private T getItem() {
			return _item;
		}
		
		@Override
		public void onActionPerformed(ActionEvent e) {
			_panel.removeItem(_item);
		}
	}
}
