package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.ui.Component;

/**
 * A field that is simply provided a component to be shown in the field
 */
public class ComponentField extends NonEditableField<Object>
{
	private Component _component;
	
	/**
	 * Constructs a component field around, what can ideally be, any component
	 * 
	 * @param label the component's label
	 * @param component the component to display in the component field
	 */
	public ComponentField(Object label, Component component)
	{
		super(label, false);
		
		if(component == null)
		{
			// Checked before init, which builds the viewer from _component.
			throw new NullPointerException("Component can't be null!");
		}
		
		_component = component;
		
		// Called only after _component is set, because createViewer reads it.
		init();
	}

	@Override
	protected FieldViewer createViewer()
	{
		if(_component instanceof FieldViewer)
		{
			// A component that is itself a FieldViewer receives the value; other components are
			// only displayed, and the value is just stored in ComponentViewer.
			return (FieldViewer) _component;
		}
		else
		{
			// TODO There is a problem here: the ComponentViewer is unable to
			// forward any events from the field viewer to the parent field,
			// which is bad.
			return new ComponentViewer(_component);
		}
	}
	
	private final static class ComponentViewer implements FieldViewer
	{
		private Component _component;
		private String _value;
		
		private ComponentViewer(Component component)
		{
			_component = component;
		}

		@Override
		public void setValue(String value)
		{
			_value = value;
		}

		@Override
		public String getValue() throws ValidationException
		{
			return _value;
		}

		@Override
		public Component getComponent()
		{
			return _component;
		}
	}
}
