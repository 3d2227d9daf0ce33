package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.event.HasValueListeners;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.page.Page;

/**
 * Base implementation for a FieldEditor. The value is stored locally for simple
 * FieldEditors that do not have server-side functionality. It is synced with
 * the client-side for more complex FieldEditors that do need server-side
 * functionality
 */
public abstract class AbstractFieldEditor<E> extends Component implements FieldEditor<E>, HasValueListeners
{
	/**
	 * The locally stored value of this field.
	 */
	protected E _value;
	
	/** 
	 * Whether the field value should synced with the client.
	 */
	private boolean _sendValueToClient;
	
	/**
	 * Constructs a new field editor.
	 * 
	 * @param sendValueToClient true if the value of the field should be synced
	 * with the client, or false if the <code>_value</code> field should be
	 * used.
	 */
	protected AbstractFieldEditor(boolean sendValueToClient)
	{
		this(sendValueToClient, null);
	}

	/**
	 * Constructs a new field editor.
	 * 
	 * @param sendValueToClient true if the value of the field should be synced
	 * with the client, or false if the <code>_value</code> field should be
	 * used.
	 * @param placeholder the placeholder value.
	 */
	protected AbstractFieldEditor(boolean sendValueToClient, Object placeholder)
	{
		// Must be set before setPlaceholder or any other call that may consult whether the value
		// is synced, since every later read and write of the value branches on this flag.
		_sendValueToClient = sendValueToClient;
		
		if(placeholder != null)
		{
			setPlaceholder(placeholder);
		}
		
		// essentially all of our field editors can receive focus, which means
		// that we want to make it easy to show focus indicators
		setCanReceiveFocus(true);
		
		// Needs a current page at construction time; an editor built outside a page request has no
		// default text direction to take.
		setTextDirection(Page.currentPage().getDefaultTextDirection());
	}

	@Override
	public void setValue(E value)
	{
		// Synced editors keep the value in the VALUE property and never touch _value, so the two
		// stores are never mixed for one instance.
		if(_sendValueToClient)
		{
			set(Property.VALUE, value);
		}
		else
		{
			_value = value;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public E getValue() throws ValidationException
	{
		if(_sendValueToClient)
		{
			// Unchecked cast: a client-sent value of the wrong type fails only where the caller
			// uses it, not here.
			return (E) get(Property.VALUE);
		}
		else
		{
			return _value;
		}
	}

	@Override
	public Component getComponent()
	{
		return this;
	}

	@Override
	public void addValueListener(ValueListener l)
	{
		addListener(EventType.VALUE_CHANGED, l);
	}

	@Override
	public void removeValueListener(ValueListener l)
	{
		removeListener(EventType.VALUE_CHANGED, l);
	}

	@Override
	public void fireEvent(ComponentEvent e)
	{
		switch(e.getType())
		{
			// Value-change events are turned into fireValueChanged so registered ValueListeners
			// see them; every other event type goes to the component as usual.
			case VALUE_CHANGED:
				fireValueChanged();
			
				break;
				
			default:
				
				super.fireEvent(e);
			
				break;
		}	
	}
	
	@Override
	public void setRequired(boolean required)
	{
		set(Property.REQUIRED, required);
	}
	
	/**
	 * Gets whether the FieldEditor is required.
	 * @return whether the FieldEditor is required.
	 */
	public boolean isRequired()
	{
		return getBoolean(Property.REQUIRED);
	}
	
	@Override
	public void setPlaceholder(Object placeholder)
	{
		set(Property.PLACEHOLDER, StringUtil.toString(placeholder, true, false, false));
	}
	
	/**
	 * Gets the placeholder for the editor.
	 * @return the placeholder for the editor.
	 */
	public String getPlaceholder()
	{
		return getString(Property.PLACEHOLDER);
	}
}
