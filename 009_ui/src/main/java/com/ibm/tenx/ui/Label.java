package com.ibm.tenx.ui;

import com.ibm.tenx.core.util.SortUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.DragListener;
import com.ibm.tenx.ui.event.HasActionListeners;
import com.ibm.tenx.ui.form.field.FieldViewer;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Cursor;
import com.ibm.tenx.ui.misc.Draggable;
import com.ibm.tenx.ui.misc.HasText;
import com.ibm.tenx.ui.misc.Whitespace;

import java.util.List;

/**
 * A read-only text label. This class accepts an object for its
 * <code>text</code> value; the {@link StringUtil#toString(Object)} method is
 * called on this value to convert it into a string.
 * <p>
 * By default, Labels are configured to ignore clicks (i.e. {@link #canReceiveFocus(boolean)} returns
 * <code>false</code>) unless an {@link ActionListener} is added (i.e.
 * {@link #addActionListener(ActionListener)} is called).
 */
public class Label extends Component
	implements FieldViewer, HasActionListeners, Comparable<Label>, HasText, Draggable
{
	/**
	 * Constructs a new Label with no text or style.
	 */
	public Label()
	{
		this((String) null);
	}

	/**
	 * Constructs a new label with the specified text.
	 * 
	 * @param text the text to display
	 */
	public Label(Object text)
	{
		this(text, null);
	}

	/**
	 * Constructs a new label with the specified text and style.
	 * 
	 * @param text the text to display
	 * @param style the style to use
	 */
	public Label(Object text, Style style)
	{
		// A null text leaves the TEXT property unset rather than storing the string form of null.
		if (text != null)
		{
			setText(StringUtil.toString(text));
		}

		// Focus is requested here, but canReceiveFocus still answers false until an action
		// listener enables ACTION_PERFORMED.
		setCanReceiveFocus(true);
		setOptimizeUpdates(true);
		// setStyle runs last so it can rebuild the style list with the Label base style, the
		// subclass name and the given style.
		setStyle(style);
	}

	@Override
	protected ComponentType getType()
	{
		return ComponentType.LABEL;
	}

	/**
	 * @see com.ibm.tenx.ui.misc.HasText#setText(java.lang.Object)
	 */
	@Override
	public void setText(Object text)
	{
		set(Property.TEXT, StringUtil.toString(text));
	}

	/**
	 * @see com.ibm.tenx.ui.misc.HasText#getText()
	 */
	@Override
	public String getText()
	{
		return getString(Property.TEXT);
	}

	/**
	 * Sets this label's text style to bold.
	 */
	public void setBold()
	{
		setStrong(true);
	}

	@Override
	public void setValue(String value)
	{
		setText(value);
	}

	@Override
	public String getValue()
	{
		return getText();
	}

	@Override
	public Component getComponent()
	{
		return this;
	}

	/**
	 * Informs the Label as to whether its text should be interpreted as HTML.
	 * 
	 * @param containsHTML <code>true</code> if this label's text contains HTML,
	 * <code>false</code> otherwise
	 */
	public void setContainsHTML(boolean containsHTML)
	{
		set(Property.CONTAINS_HTML, Boolean.valueOf(containsHTML));
	}

	/**
	 * Gets this Label's HTML status.
	 * 
	 * @return <code>true</code> if this Label contains HTML content,
	 * <code>false</code> otherwise
	 * @see #setContainsHTML(boolean)
	 */
	public boolean containsHTML()
	{
		return getBoolean(Property.CONTAINS_HTML);
	}

	/**
	 * Sets whether newlines and tabs will be interpreted as &lt;br&gt; and
	 * &amp;nbsp; respectively or whether the text will be sent to the client as
	 * is and left to the browser to interpret them. This property should be
	 * true anytime the text will <b>not</b> be inserted into an
	 * html element but instead sent to some other non-html container such as a
	 * tool tip. If this property is false the text will be taken as is.
	 * 
	 * @param interpretNewlines the new value of the property
	 */
	public void setInterpretNewlines(boolean interpretNewlines)
	{
		set(Property.INTERPRET_NEWLINES, Boolean.valueOf(interpretNewlines));
	}

	/**
	 * Returns true if newlines and tabs will be interpreted as &lt;br&gt; and
	 * &amp;nbsp; respectively or false otherwise. This property should be true
	 * anytime the text will <b>not</b> be inserted into an html element but
	 * instead sent to some other non-html container such as a tool tip.
	 * 
	 * @return true if newlines and tabs will be interpreted as &lt;br&gt; and
	 * &amp;nbsp; respectively or false otherwise
	 * @see #setInterpretNewlines(boolean)
	 */
	public boolean shouldInterpretNewlines()
	{
		return getBoolean(Property.INTERPRET_NEWLINES);
	}

	/**
	 * Adds an action listener to this label. This constitutes a declaration that
	 * the Label is enabled. Also configures the cursor to be rendered as
	 * Cursor.DEFAULT.
	 * 
	 * @see #removeActionListener(ActionListener)
	 */
	@Override
	public void addActionListener(ActionListener l)
	{
		addListener(EventType.ACTION_PERFORMED, l);
		// Clickable labels switch to the default cursor; removeActionListener switches back to the
		// text cursor even if other action listeners remain.
		setCursor(Cursor.DEFAULT);
	}

	/**
	 * Removes an action listener from this label.
	 * 
	 * @see #addActionListener(ActionListener)
	 */
	@Override
	public void removeActionListener(ActionListener l)
	{
		removeListener(EventType.ACTION_PERFORMED, l);
		setCursor(Cursor.TEXT);
	}

	@Override
	public void fireEvent(ComponentEvent e)
	{
		// Action events go straight to the listeners; every other event type falls through to the
		// base handling.
		switch (e.getType())
		{
			case ACTION_PERFORMED:
				fireActionPerformed();
			break;

			default:
				super.fireEvent(e);
			break;
		}
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Label that)
	{
		int returnValue;

		// Any label sorts after null, and a label with null text sorts before one with text; two
		// null texts compare equal.
		if (that == null)
		{
			returnValue = 1;
		}
		else
		{
			String thisText = getText();
			String thatText = that.getText();

			if (thisText == null && thatText == null)
			{
				returnValue = 0;
			}
			else if (thisText == null)
			{
				returnValue = -1;
			}
			else if (thatText == null)
			{
				returnValue = 1;
			}
			else
			{
				// Both texts are non-null here, so SortUtil only ever sees real strings.
				returnValue = SortUtil.compare(thisText, thatText);
			}
		}

		return returnValue;
	}

	/**
	 * Convenience method to set the <code>nowrap</code> style associated with
	 * this Label.
	 * 
	 * @param wordWrap <code>true</code> to allow word wrapping, <code>false</code>
	 * otherwise
	 */
	public void setWordWrap(boolean wordWrap)
	{
		// WRAP and NO_WRAP are swapped together so the label never carries both at once.
		if (wordWrap)
		{
			removeStyle(Style.NO_WRAP);

			addStyle(Style.WRAP);
		}
		else
		{
			removeStyle(Style.WRAP);

			addStyle(Style.NO_WRAP);
		}
	}

	/**
	 * Sets how whitespace in this Label's text is handled.
	 * 
	 * @param whitespace the style to be applied to whitespace in the text
	 */
	public void setWhitespace(Whitespace whitespace)
	{
		set(Property.WHITE_SPACE, whitespace);
	}

	/**
	 * Gets how whitespace in this Label's text is handled.
	 */
	public Whitespace getWhitespace()
	{
		return (Whitespace) get(Property.WHITE_SPACE);
	}

	/**
	 * Overrides the base class to prevent the base name from being completely
	 * replaced and, instead, simply tweak the styles used for rendering further
	 * to the style name specified.
	 */
	@Override
	public void setStyle(String style)
	{
		// The styles are rebuilt only when the requested style differs from the current custom
		// styles, which keeps repeated calls with the same style from resetting the list.
		boolean different = true;

		String simpleClassName = getClass().getSimpleName();

		List<String> existingStyles = getStyleBuffer().getStyles();

		// An empty style list always counts as different, so the first call installs the base
		// styles.
		if (!existingStyles.isEmpty())
		{
			boolean hasNonStandardStyle = false;
			different = false;

			for (String aStyle : existingStyles)
			{
				// The Label base name and the subclass name are fixed styles and are ignored when
				// comparing with the requested style.
				if (aStyle.equals(Label.class.getSimpleName()) || aStyle.equals(simpleClassName))
				{
					continue;
				}

				hasNonStandardStyle = true;

				if (!aStyle.equals(style))
				{
					different = true;
					break;
				}
			}

			// If only the fixed styles exist, the requested style is still missing and must be
			// added.
			if (!hasNonStandardStyle)
			{
				different = true;
			}
		}

		if (different)
		{
			// Resetting to the Label base name clears every earlier custom style before the new
			// one is added.
			super.setStyle(Label.class.getSimpleName());

			/*
			 * if the user is subclassing Label we don't need to add the simple class
			 * name twice.
			 */
			if (getClass() != Label.class)
			{
				addStyle(simpleClassName);
			}
			addStyle(style);
		}
	}

	/**
	 * Sets the Label's "for" attribute (the "for" attribute of the underlying
	 * "label" HTML element). This property makes the browser move the focus to
	 * (essentially, click on) the specified component whenever the user clicks
	 * on the Label. This is especially useful with CheckBoxes and RadioButtons,
	 * which receive focus when clicked but have desirably small visual real
	 * estates on the page.<p> Normally, the specified component will be
	 * referenced by its ID (see {@link Component#getId()} and
	 * {@link Component#setId(String)}), but if the specified component is a
	 * "composite" (see {@link Composite}) without an ID, then this method will
	 * attempt to resolve the composite by hand via the rendered composite root
	 * component's ID. The later case should be considered "less portable".
	 * 
	 * @param c a component (probably of type {@link Field}) to be focused when
	 * the Label is clicked. The only formal requirement of this component is
	 * that either it or the underlying component it represents has an ID
	 * assigned. Set to null to effectively disable this feature.
	 */
	public void setFor(Component c)
	{
		// Passing null clears the FOR property.
		if (c == null)
		{
			/*
			 * Disable the property and exit early.
			 */
			set(Property.FOR, null);
		}
		else
		{
			/* Otherwise, set the property to the component's ID *or* the
			 * component's composite's ID (if composite). */
			set(Property.FOR, Composite.getRendered(c).getId());
		}
	}

	/**
	 * @see com.ibm.tenx.ui.misc.Draggable#setDraggable(boolean)
	 */
	@Override
	public void setDraggable(boolean draggable)
	{
		set(Property.DRAGGABLE, Boolean.valueOf(draggable));
	}

	/**
	 * @see com.ibm.tenx.ui.misc.Draggable#isDraggable()
	 */
	@Override
	public boolean isDraggable()
	{
		return getBoolean(Property.DRAGGABLE);
	}

	/**
	 * @see com.ibm.tenx.ui.misc.Draggable#addDragListener(com.ibm.tenx.ui.event.DragListener)
	 */
	@Override
	public void addDragListener(DragListener l)
	{
		// One listener is registered for both drag start and drag stop, and removeDragListener
		// detaches it from both.
		addListener(EventType.DRAG_STARTED, l);
		addListener(EventType.DRAG_STOPPED, l);
	}

	/**
	 * @see com.ibm.tenx.ui.misc.Draggable#removeDragListener(com.ibm.tenx.ui.event.DragListener)
	 */
	@Override
	public void removeDragListener(DragListener l)
	{
		removeListener(EventType.DRAG_STARTED, l);
		removeListener(EventType.DRAG_STOPPED, l);
	}

	/**
	 * Does nothing but add/remove the {@link Style#EMPHASIZED} style to this
	 * label.
	 */
	public void setEmphasized(boolean emphasized)
	{
		if (emphasized)
		{
			addStyle(Style.EMPHASIZED);
		}
		else
		{
			removeStyle(Style.EMPHASIZED);
		}
	}

	/**
	 * Sets a bold font on and off (<b>HTML</b> <i>strong</i> tags).
	 * 
	 * @param strong <code>true</code> to set, <code>false</code> to clear
	 */
	public void setStrong(boolean strong)
	{
		set(Property.STRONG, Boolean.valueOf(strong));
	}

	/**
	 * Gets whether or not the <i>strong</i> boldedness attribute is on this
	 * Label.
	 * 
	 * @return <code>true</code> if the Label has a bold font, <code>false</code>
	 * otherwise.
	 */
	public boolean isStrong()
	{
		return getBoolean(Property.STRONG);
	}

	/**
	 * Will only return <code>true</code> if this Label has an action listener.
	 * 
	 * @see com.ibm.tenx.ui.Component#canReceiveFocus(boolean)
	 */
	@Override
	public boolean canReceiveFocus(boolean rightNow)
	{
		// Both conditions must hold: an enabled ACTION_PERFORMED and the base component's own
		// focus rules.
		return isEnabled(EventType.ACTION_PERFORMED) && super.canReceiveFocus(rightNow);
	}

	/**
	 * Sets the text to be used in a drag operation.
	 * 
	 * @param text the text to replace the default text
	 */
	@Override
	public void setDragText(Object text)
	{
		set(Property.DRAG_TEXT, StringUtil.toString(text));
	}

	/**
	 * Determines whether or not the HTML text is Base64 encoded.<p> If it is set
	 * to <code>true</code>, when transferring PropertyChangeEvent the text is
	 * encoded into a Base64 string, instead of transferring character-by-
	 * character.
	 * 
	 * @param base64Encoded whether or not the label text is Base64 encoded
	 */
	public void setBase64Encoded(boolean base64Encoded)
	{
		set(Property.BASE64_ENCODING, Boolean.valueOf(base64Encoded));
	}
}
