/*
 * Builds an integration-test script for the component it wraps by appending one step object per
 * call as a child component, so steps are queued in the order the driver's methods are called and
 * nothing is checked at call time. The constructor records the rendered root's id under the misc
 * key "root", and setAutoRun adds a second misc flag. Assertion, interaction and pause methods
 * each wrap their arguments in a TestStep, and getRenderedValue queues a RenderedValue whose
 * result later steps can read. The listener callbacks count events per type in a shared map; the
 * event assertions read those counts only when their step executes, and resetEventCounters clears
 * them. fireEvent turns incoming value-changed events into a stored string value plus a
 * value-changed notification, and action events into an action-performed notification.
 */
package com.ibm.tenx.ui.test;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.NonVisualComponent;
import com.ibm.tenx.ui.PropertyEvent;
import com.ibm.tenx.ui.PropertyListener;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.DropEvent;
import com.ibm.tenx.ui.event.DropListener;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.property.TestStepType;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.misc.HasValue;
import com.ibm.tenx.ui.misc.KeyCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Client-side driver for integration tests. Used to programmatically manipulate the UI and verify behavior.
 */
public class TestDriver extends NonVisualComponent
		implements HasValue<String>, ValueListener, ActionListener, DropListener, SelectionListener, PropertyListener
{
	/**
	 * Component under test; every no-argument assertion near the end of the class is applied to it
	 * through getContent().
	 */
	private Component _content;
	/**
	 * Events seen per type since the last resetEventCounters; a missing key means zero, so the map
	 * only holds types that have fired at least once.
	 */
	private Map<EventType, Integer> _eventsReceivedByType = new HashMap<>();

	public TestDriver(Component content)
	{
		_content = content;
		// Stores the id of the component returned by Composite.getRendered(content), not
		// necessarily the id of content itself, under the misc key "root".
		setMisc("root", Composite.getRendered(content).getId());
	}

	public Component getContent()
	{
		return _content;
	}

	// ********** GENERAL ASSERTIONS **********

	public void assertNotShowing(Component c)
	{
		// Like every assertion here, this only queues a step; the check happens when the step is
		// executed, after all earlier queued steps.
		addComponent(new TestStep(TestStepType.ASSERT_NOT_SHOWING, c));
	}

	public void assertDialogFooterHeight(Component c, int height)
	{
		// Uses the four-argument TestStep form with a fixed 500 and the expected height as the
		// last value.
		addComponent(new TestStep(TestStepType.ASSERT_DIALOG_FOOTER_HEIGHT, c, 500, height));
	}

	public void assertShowing(Component c)
	{
		addComponent(new TestStep(TestStepType.ASSERT_SHOWING, c));
	}

	public void assertPresent(Component c)
	{
		addComponent(new TestStep(TestStepType.ASSERT_PRESENT, c));
	}

	public void assertNotPresent(Component c)
	{
		addComponent(new TestStep(TestStepType.ASSERT_NOT_PRESENT, c));
	}
	
	public void assertStylePresent(Component c, Object value)
	{
		// Style presence assertions pass the style name as the value with 0 in the third argument;
		// assertEnabled and assertDisabled below are built on this pair.
		addComponent(new TestStep(TestStepType.ASSERT_STYLE_PRESENT, c, 0, value));
	}

	public void assertStyleNotPresent(Component c, Object value)
	{
		addComponent(new TestStep(TestStepType.ASSERT_STYLE_NOT_PRESENT, c, 0, value));
	}
	

	public void assertAbsoluteLeft(Component c, int left)
	{
		// Delegates to the private assertProperty overload that takes one value, keyed by
		// "absLeft"; the range overload below uses the min/max form instead.
		assertProperty(c, "absLeft", left);
	}

	public void assertAbsoluteLeft(Component c, int leftMin, int leftMax)
	{
		assertProperty(c, "absLeft", leftMin, leftMax);
	}

	public void assertComputedStyleValue(Component c, String styleProp, Object value)
	{
		// Exact-value form of the computed style check; the overload below passes a min and max in
		// place of the single value.
		addComponent(new TestStep(TestStepType.ASSERT_COMPUTED_STYLE_VALUE, c, 0, styleProp, value));
	}

	public void assertComputedStyleValue(Component c, String styleProp, Number min, Number max)
	{
		addComponent(new TestStep(TestStepType.ASSERT_COMPUTED_STYLE_VALUE, c, 0, styleProp, min, max));
	}
	
	public void assertComputedWrapperStyleValue(Component c, String styleProp, Object value)
	{
		// Differs from assertComputedStyleValue only by passing 1 instead of 0 as the third
		// argument; every Wrapper-named method in this class follows the same 0/1 split.
		addComponent(new TestStep(TestStepType.ASSERT_COMPUTED_STYLE_VALUE, c, 1, styleProp, value));
	}

	public void assertComputedWrapperStyleValue(Component c, String styleProp, Number min, Number max)
	{
		addComponent(new TestStep(TestStepType.ASSERT_COMPUTED_STYLE_VALUE, c, 1, styleProp, min, max));
	}

	public void assertStyleValue(Component c, String styleProp, Object value)
	{
		// Same argument layout as the computed style check but with ASSERT_STYLE_VALUE as the step
		// type.
		addComponent(new TestStep(TestStepType.ASSERT_STYLE_VALUE, c, 0, styleProp, value));
	}

	public void assertStyleValue(Component c, String styleProp, Number min, Number max)
	{
		addComponent(new TestStep(TestStepType.ASSERT_STYLE_VALUE, c, 0, styleProp, min, max));
	}
	
	public void assertWrapperStyleValue(Component c, String styleProp, Object value)
	{
		addComponent(new TestStep(TestStepType.ASSERT_STYLE_VALUE, c, 1, styleProp, value));
	}

	public void assertWrapperStyleValue(Component c, String styleProp, Number min, Number max)
	{
		addComponent(new TestStep(TestStepType.ASSERT_STYLE_VALUE, c, 1, styleProp, min, max));
	}
	
	public void assertBoundingRectWidth(Component c, Number val)
	{
		// The single-value form passes val as both bounds, so an exact check of 120 becomes the
		// range 120 to 120.
		assertBoundingRectWidth(c, val, val);
	}

	public void assertBoundingRectWidth(Component c, Number min, Number max)
	{
		// Bounding-rect checks always use the range form, with "width" or "height" naming the
		// dimension.
		addComponent(new TestStep(TestStepType.ASSERT_BOUNDING_RECT_VALUE, c, 0, "width", min, max));
	}
	
	public void assertWrapperBoundingRectWidth(Component c, Number val)
	{
		assertWrapperBoundingRectWidth(c, val, val);
	}

	public void assertWrapperBoundingRectWidth(Component c, Number min, Number max)
	{
		addComponent(new TestStep(TestStepType.ASSERT_BOUNDING_RECT_VALUE, c, 1, "width", min, max));
	}

	public void assertBoundingRectHeight(Component c, Number val)
	{
		assertBoundingRectHeight(c, val, val);
	}

	public void assertBoundingRectHeight(Component c, Number min, Number max)
	{
		addComponent(new TestStep(TestStepType.ASSERT_BOUNDING_RECT_VALUE, c, 0, "height", min, max));
	}
	
	public void assertWrapperBoundingRectHeight(Component c, Number val)
	{
		assertWrapperBoundingRectHeight(c, val, val);
	}

	public void assertWrapperBoundingRectHeight(Component c, Number min, Number max)
	{
		addComponent(new TestStep(TestStepType.ASSERT_BOUNDING_RECT_VALUE, c, 1, "height", min, max));
	}
	
	public void assertRelativeLeftBound(Component c, Number val)
	{
		assertRelativeLeftBound(c, val, val);
	}

	public void assertRelativeLeftBound(Component c, Number min, Number max)
	{
		// Relative bound checks name the side as "left", "right", "top" or "bottom" and, like the
		// bounding-rect ones, always carry a min and max.
		addComponent(new TestStep(TestStepType.ASSERT_RELATIVE_BOUND_VALUE, c, 0, "left", min, max));
	}

	public void assertWrapperRelativeLeftBound(Component c, Number val)
	{
		assertWrapperRelativeLeftBound(c, val, val);
	}
	
	public void assertWrapperRelativeLeftBound(Component c, Number min, Number max)
	{
		addComponent(new TestStep(TestStepType.ASSERT_RELATIVE_BOUND_VALUE, c, 1, "left", min, max));
	}
	
	public void assertRelativeRightBound(Component c, Number val)
	{
		assertRelativeRightBound(c, val, val);
	}

	public void assertRelativeRightBound(Component c, Number min, Number max)
	{
		addComponent(new TestStep(TestStepType.ASSERT_RELATIVE_BOUND_VALUE, c, 0, "right", min, max));
	}

	public void assertWrapperRelativeRightBound(Component c, Number val)
	{
		assertWrapperRelativeRightBound(c, val, val);
	}
	
	public void assertWrapperRelativeRightBound(Component c, Number min, Number max)
	{
		addComponent(new TestStep(TestStepType.ASSERT_RELATIVE_BOUND_VALUE, c, 1, "right", min, max));
	}

	public void assertRelativeTopBound(Component c, Number val)
	{
		assertRelativeTopBound(c, val, val);
	}

	public void assertRelativeTopBound(Component c, Number min, Number max)
	{
		addComponent(new TestStep(TestStepType.ASSERT_RELATIVE_BOUND_VALUE, c, 0, "top", min, max));
	}

	public void assertWrapperRelativeTopBound(Component c, Number val)
	{
		assertWrapperRelativeTopBound(c, val, val);
	}
	
	public void assertWrapperRelativeTopBound(Component c, Number min, Number max)
	{
		addComponent(new TestStep(TestStepType.ASSERT_RELATIVE_BOUND_VALUE, c, 1, "top", min, max));
	}
	
	public void assertRelativeBottomBound(Component c, Number val)
	{
		assertRelativeBottomBound(c, val, val);
	}

	public void assertRelativeBottomBound(Component c, Number min, Number max)
	{
		addComponent(new TestStep(TestStepType.ASSERT_RELATIVE_BOUND_VALUE, c, 0, "bottom", min, max));
	}

	public void assertWrapperRelativeBottomBound(Component c, Number val)
	{
		assertWrapperRelativeBottomBound(c, val, val);
	}
	
	public void assertWrapperRelativeBottomBound(Component c, Number min, Number max)
	{
		addComponent(new TestStep(TestStepType.ASSERT_RELATIVE_BOUND_VALUE, c, 1, "bottom", min, max));
	}

	public void assertOffsetLeft(Component c, int left)
	{
		// Offset position uses the property key "offLeft", as opposed to "absLeft" for the
		// absolute position.
		assertProperty(c, "offLeft", left);
	}

	public void assertOffsetLeft(Component c, int leftMin, int leftMax)
	{
		assertProperty(c, "offLeft", leftMin, leftMax);
	}

	public void assertHeight(Component c, int height)
	{
		// Height and width take int bounds and go through assertProperty, unlike the bounding-rect
		// checks that use their own step type and Number bounds.
		assertProperty(c, "height", height);
	}

	public void assertHeight(Component c, int heightMin, int heightMax)
	{
		assertProperty(c, "height", heightMin, heightMax);
	}

	public void assertWidth(Component c, int width)
	{
		assertProperty(c, "width", width);
	}

	public void assertWidth(Component c, int widthMin, int widthMax)
	{
		assertProperty(c, "width", widthMin, widthMax);
	}

	public void assertAbsoluteTop(Component c, int top)
	{
		assertProperty(c, "absTop", top);
	}

	public void assertAbsoluteTop(Component c, int topMin, int topMax)
	{
		assertProperty(c, "absTop", topMin, topMax);
	}

	public void assertOffsetTop(Component c, int top)
	{
		assertProperty(c, "offTop", top);
	}

	public void assertOffsetTop(Component c, int topMin, int topMax)
	{
		assertProperty(c, "offTop", topMin, topMax);
	}

	public void assertZindex(Component c, int zIndex)
	{
		// Only an exact zIndex form exists; there is no range overload.
		assertProperty(c, "zIndex", zIndex);
	}
	
	public void assertText(Component c, Object value)
	{
		// The expected value is an Object, so any value type can be passed through to the step.
		assertProperty(c, "text", value);
	}

	public void assertFor(Component c, Object value)
	{
		assertProperty(c, "for", value);
	}

	private void assertProperty(Component c, String property, Object value)
	{
		// Builds the property step with the TestStep constructor that has no explicit step type.
		addComponent(new TestStep(c, property, value));
	}

	public void assertDatePickerFirstDayOfWeek(Component c, Object value)
	{
		// Uses the same fixed 500 argument as assertDialogFooterHeight, placed before the expected
		// value.
		addComponent(new TestStep(TestStepType.ASSERT_DATEPICKER_FIRST_DAY_OF_WEEK, c, 500, value));
	}

	public void assertOnDom(Component c)
	{
		addComponent(new TestStep(TestStepType.ASSERT_ON_DOM, c));
	}

	public void assertNotOnDom(Component c)
	{
		addComponent(new TestStep(TestStepType.ASSERT_NOT_ON_DOM, c));
	}

	public void assertAttribute(Component c, String attribute, String value)
	{
		// Attribute checks use the form with no numeric argument, passing attribute name and
		// expected string directly.
		addComponent(new TestStep(TestStepType.ASSERT_ATTRIBUTE, c, attribute, value));
	}

	private void assertProperty(Component c, String property, Number min, Number max)
	{
		// Range counterpart of the private assertProperty above; public int overloads widen their
		// bounds to Number here.
		addComponent(new TestStep(c, property, min, max));
	}

	public void assertTextShowing(String text)
	{
		// Text-based variants pass a string instead of a component to the same ASSERT_SHOWING and
		// ASSERT_NOT_SHOWING step types.
		addComponent(new TestStep(TestStepType.ASSERT_SHOWING, text));
	}

	public void assertTextNotShowing(String text)
	{
		addComponent(new TestStep(TestStepType.ASSERT_NOT_SHOWING, text));
	}

	public void assertEnabled(Component c)
	{
		// Enabled state is checked only through the absence or presence of the "DISABLED" style,
		// so a component disabled by other means would not be detected.
		assertStyleNotPresent(c, "DISABLED");
	}

	public void assertDisabled(Component c)
	{
		assertStylePresent(c, "DISABLED");
	}

	// ********** USER INTERACTION **********

	public void click(Component c)
	{
		// Default click uses 1 for both over and down.
		click(c, 1, 1);
	}

	public void click(Component c, int over, int down)
	{
		// Queues a no-op step with a 500 ms post-execution delay first, so each click call adds
		// two steps to the script.
		pause(500);
		
		TestStep step = new TestStep(TestStepType.CLICK, c, 500);
		// The over and down values travel in the step's misc property rather than as constructor
		// arguments.
		step.putElement(Property.MISC, "over", over);
		step.putElement(Property.MISC, "down", down);

		addComponent(step);
	}

	public void clickRangeSliderLeftArrow(Component slider)
	{
		// Range slider arrows reuse the CLICK step type, with "left" or "right" selecting the
		// arrow and 600 in place of the usual 500.
		addComponent(new TestStep(TestStepType.CLICK, slider, 600, "left"));
	}

	public void clickRangeSliderRightArrow(Component slider)
	{
		addComponent(new TestStep(TestStepType.CLICK, slider, 600, "right"));
	}

	public void pressEnter(Component c)
	{
		// Same as pressKey with KeyCode.ENTER.
		addComponent(new TestStep(TestStepType.PRESS_KEY, c, KeyCode.ENTER, 500));
	}

	public void pressKey(Component c, KeyCode key)
	{
		addComponent(new TestStep(TestStepType.PRESS_KEY, c, key, 500));
	}

	public void dragRangeSliderBar(Component slider, int right)
	{
		// Passes 0 for down, so the bar is dragged horizontally only, by right.
		drag(slider, right, 0);
	}

	public void drag(Component c, int right, int down)
	{
		// Starts the drag at 10, 10 when no start point is given.
		drag(c, 10, 10, right, down);
	}

	public void drag(Component c, int startLeft, int startTop, int right, int down)
	{
		// Movement amounts go into the constructor while the start point goes into misc entries
		// "startLeft" and "startTop".
		TestStep step = new TestStep(c, right, down);
		step.putElement(Property.MISC, "startLeft", startLeft);
		step.putElement(Property.MISC, "startTop", startTop);
		addComponent(step);
	}

	public void mouseOver(Component c)
	{
		addComponent(new TestStep(TestStepType.MOUSE_OVER, c, 350));
	}

	public void rightClick(Component c)
	{
		addComponent(new TestStep(TestStepType.RIGHT_CLICK, c, 500));
	}

	public void type(Component c, String text)
	{
		// Defaults thenWait to 0.
		type(c, text, 0);
	}

	public void type(Component c, String text, int thenWait)
	{
		addComponent(new TestStep(c, text, thenWait));
	}

	public void setAutoRun()
	{
		// Sets the misc flag "autoRun" to true; there is no method here to clear it again.
		setMisc("autoRun", true);
	}

	@Override
	public void fireEvent(ComponentEvent e)
	{
		// A value-changed event must carry a StringValue or null; any other payload type makes the
		// cast throw ClassCastException.
		if (e.getType() == EventType.VALUE_CHANGED)
		{
			StringValue eventData = (StringValue) e.getEventData();
			
			// A null payload stores a null value rather than skipping the update, so getValue then
			// returns null.
			if (eventData == null)
			{
				set(Property.VALUE, null, false, true);
			}
			else
			{
				set(Property.VALUE, eventData.get(), false, true);
			}
			// Listeners are notified only after the new value is stored, so a listener calling
			// getValue sees the updated string.
			fireValueChanged();
		}
		else if (e.getType() == EventType.ACTION_PERFORMED)
		{
			// Action events carry no data here; they only trigger the action listeners.
			fireActionPerformed();
		}
		else
		{
			// All other event types fall through to the inherited handling.
			super.fireEvent(e);
		}
	}

	public void addValueListener(ValueListener l)
	{
		// Registers under the VALUE_CHANGED event type, the same key removeValueListener uses.
		addListener(EventType.VALUE_CHANGED, l);
	}

	public void removeValueListener(ValueListener l)
	{
		removeListener(EventType.VALUE_CHANGED, l);
	}

	@Override
	public void setValue(String value)
	{
		set(Property.VALUE, value);
	}

	@Override
	public String getValue() throws ValidationException
	{
		// Returns whatever setValue or a value-changed event last stored.
		return getString(Property.VALUE);
	}

	// ********** EVENT ASSERTIONS **********

	/**
	 * Asserts that this TestDriver has received a value changed event since its last call to resetEventCounters.
	 * 
	 * @see #resetEventCounters()
	 */
	public void assertValueChangeReceived()
	{
		// The count is read inside execute, so events that arrive after this call but before the
		// step runs still satisfy the assertion.
		assertServer(new ServerAssertion()
		{
			@Override
			public void execute() throws Exception
			{
				// Any count above zero passes; the assertion does not check for exactly one event.
				if (getNumEventsReceived(EventType.VALUE_CHANGED) == 0)
				{
					throw new Exception("ValueChanged was not received!");
				}
			}
		});
	}

	/**
	 * Asserts that this TestDriver has received an action performed event since its last call to resetEventCounters.
	 * 
	 * @see #resetEventCounters()
	 */
	public void assertActionPerformedReceived()
	{
		assertServer(new ServerAssertion()
		{
			@Override
			public void execute() throws Exception
			{
				if (getNumEventsReceived(EventType.ACTION_PERFORMED) == 0)
				{
					throw new Exception("ActionPerformed was not received!");
				}
			}
		});
	}

	/**
	 * Asserts that this TestDriver has received a component dropped event since its last call to resetEventCounters.
	 * 
	 * @see #resetEventCounters()
	 */
	public void assertComponentDroppedReceived()
	{
		assertServer(new ServerAssertion()
		{
			@Override
			public void execute() throws Exception
			{
				if (getNumEventsReceived(EventType.COMPONENT_DROPPED) == 0)
				{
					throw new Exception("ComponentDropped was not received!");
				}
			}
		});
	}

	/**
	 * Asserts that this TestDriver has received a property changed event since its last call to resetEventCounters.
	 * 
	 * @see #resetEventCounters()
	 */
	public void assertPropertyChangedReceived()
	{
		assertServer(new ServerAssertion()
		{
			@Override
			public void execute() throws Exception
			{
				if (getNumEventsReceived(EventType.PROPERTY_CHANGED) == 0)
				{
					throw new Exception("PropertyChanged was not received!");
				}
			}
		});
	}

	/**
	 * Asserts that this TestDriver has received a selection changed event since its last call to resetEventCounters.
	 * 
	 * @see #resetEventCounters()
	 */
	public void assertSelectionChangedReceived()
	{
		assertServer(new ServerAssertion()
		{
			@Override
			public void execute() throws Exception
			{
				if (getNumEventsReceived(EventType.SELECTION_CHANGED) == 0)
				{
					throw new Exception("SelectionChanged was not received!");
				}
			}
		});
	}

	public void assertHorizontalScrollBarPresent(Component c)
	{
		// The first flag says whether a scroll bar is expected, the second whether the horizontal
		// one is meant.
		assertScrollBar(c, true, true);
	}

	public void assertHorizontalScrollBarNotPresent(Component c)
	{
		assertScrollBar(c, false, true);
	}

	public void assertVerticalScrollBarPresent(Component c)
	{
		assertScrollBar(c, true, false);
	}

	public void assertVerticalScrollBarNotPresent(Component c)
	{
		assertScrollBar(c, false, false);
	}

	private void assertScrollBar(Component c, boolean assertScrollBarPresent, boolean isScrollBarHorizontal)
	{
		// Queues two RenderedValue steps before the assertion step, so both sizes are captured
		// before the comparison runs.
		RenderedValue tempComponentSize;
		RenderedValue tempScrollComponentSize;

		if (isScrollBarHorizontal)
		{
			// Horizontal checks compare WIDTH with SCROLL_WIDTH; despite their names,
			// componentHeight and componentScrollHeight then hold widths.
			tempComponentSize = getRenderedValue(c, Property.WIDTH);
			tempScrollComponentSize = getRenderedValue(c, Property.SCROLL_WIDTH);
		}
		else
		{
			tempComponentSize = getRenderedValue(c, Property.HEIGHT);
			tempScrollComponentSize = getRenderedValue(c, Property.SCROLL_HEIGHT);
		}
		final RenderedValue componentHeight = tempComponentSize;
		final RenderedValue componentScrollHeight = tempScrollComponentSize;
		assertServer(new ServerAssertion()
		{
			@Override
			public void execute() throws Exception
			{
				// A scroll bar counts as present only when the scroll size is larger than the
				// visible size: width 200 with scroll width 350 means present, 200 with 200 means
				// absent.
				if ((assertScrollBarPresent && (componentHeight.intValue() >= componentScrollHeight
						.intValue())))
				{
					if (isScrollBarHorizontal)
					{
						throw new Exception("Component does not have a horizontal scroll bar!");
					}
					else
					{
						throw new Exception("Component does not have a vertical scroll bar!");
					}
				}
				else if ((!assertScrollBarPresent)
						&& (componentHeight.intValue() < componentScrollHeight.intValue()))
				{
					if (isScrollBarHorizontal)
					{
						throw new Exception("Component has a horizontal scroll bar!");
					}
					else
					{
						throw new Exception("Component has a vertical scroll bar!");
					}
				}
			}
		});
	}

	/**
	 * Gets the number of events of the specified type received by this TestDriver since its last call to
	 * resetEventCounters.
	 * 
	 * @param eventType
	 *            type of event to get number for
	 * @return int number of events received since last call to resetEventCounters
	 * @see #resetEventCounters()
	 */
	public int getNumEventsReceived(EventType eventType)
	{
		// Types that never fired have no entry, so they report 0 rather than null.
		Integer count = _eventsReceivedByType.get(eventType);

		if (count == null)
		{
			count = 0;
		}
		return count;
	}

	@Override
	public void onValueChanged(ValueEvent e)
	{
		// A missing entry starts at 0, so the first event stores 1; the other callbacks below
		// repeat this pattern for their own type.
		Integer count = _eventsReceivedByType.get(EventType.VALUE_CHANGED);

		if (count == null)
		{
			count = 0;
		}
		count++;
		_eventsReceivedByType.put(EventType.VALUE_CHANGED, count);

	}

	@Override
	public void onActionPerformed(ActionEvent e)
	{
		Integer count = _eventsReceivedByType.get(EventType.ACTION_PERFORMED);

		if (count == null)
		{
			count = 0;
		}
		count++;
		_eventsReceivedByType.put(EventType.ACTION_PERFORMED, count);
	}

	@Override
	public void onComponentDropped(DropEvent e)
	{
		Integer count = _eventsReceivedByType.get(EventType.COMPONENT_DROPPED);

		if (count == null)
		{
			count = 0;
		}
		count++;
		_eventsReceivedByType.put(EventType.COMPONENT_DROPPED, count);
	}

	@Override
	public void onPropertyChanged(PropertyEvent e)
	{
		Integer count = _eventsReceivedByType.get(EventType.PROPERTY_CHANGED);

		if (count == null)
		{
			count = 0;
		}
		count++;
		_eventsReceivedByType.put(EventType.PROPERTY_CHANGED, count);
	}

	@Override
	public void onSelectionChanged(SelectionEvent e)
	{
		Integer count = _eventsReceivedByType.get(EventType.SELECTION_CHANGED);

		if (count == null)
		{
			count = 0;
		}
		count++;
		_eventsReceivedByType.put(EventType.SELECTION_CHANGED, count);
	}

	/**
	 * Resets counters of event firings. Useful to ensure a particular event has happened since the last time this was
	 * called.
	 * 
	 * @see #assertActionPerformedReceived()
	 * @see #assertValueChangeReceived()
	 */
	public void resetEventCounters()
	{
		// After clearing, every type reads 0 until new events arrive, which is what the event
		// assertions rely on.
		_eventsReceivedByType.clear();
	}

	// ********** MISC OPERATIONS *********

	public void assertServer(ServerAssertion assertion)
	{
		// Wraps the assertion in a TestStep so it runs in script order rather than immediately.
		addComponent(new TestStep(assertion));
	}

	public void setFailed(String message)
	{
		set(Property.ERROR, message);
	}

	public void then(ServerStep step)
	{
		addComponent(new TestStep(step));
	}

	public void then(ServerStep step, int delay)
	{
		// Sets the post-execution delay on the wrapped step, then queues it through
		// then(TestStep).
		TestStep newStep = new TestStep(step);
		newStep.setPostExecutionDelay(delay);
		then(newStep);
	}

	public void then(TestStep testStep)
	{
		addComponent(testStep);
	}
	
	public RenderedValue getRenderedValue(Component c, Property property)
	{
		// The returned object is filled in only when its step runs, so callers should read it
		// inside a later queued step, as assertScrollBar does.
		RenderedValue value = new RenderedValue(c, property);
		addComponent(value);
		return value;
	}

	public void pause(int milliseconds)
	{
		// The step does nothing; its only effect is the post-execution delay that holds up the
		// steps queued after it.
		ServerStep doNothing = new ServerStep()
		{
			@Override
			public void execute() throws Exception
			{
			}
		};
		TestStep step = new TestStep(doNothing);
		step.setPostExecutionDelay(milliseconds);
		addComponent(step);
	}

	// ********** GENERAL ASSERTIONS **********

	public void assertHidden()
	{
		// These shortcuts apply the component-taking assertions to the wrapped content;
		// assertHidden maps to assertNotShowing.
		assertNotShowing(getContent());
	}

	public void assertShowing()
	{
		assertShowing(getContent());
	}

	public void assertPresent()
	{
		assertPresent(getContent());
	}

	public void assertNotPresent()
	{
		assertNotPresent(getContent());
	}

	public void assertAbsoluteLeft(int left)
	{
		assertAbsoluteLeft(getContent(), left);
	}

	public void assertOffsetLeft(int left)
	{
		assertOffsetLeft(getContent(), left);
	}

	public void assertHeight(int height)
	{
		assertHeight(getContent(), height);
	}

	public void assertHeight(int heightMin, int heightMax)
	{
		assertHeight(getContent(), heightMin, heightMax);
	}

	public void assertWidth(int width)
	{
		assertWidth(getContent(), width);
	}

	public void assertWidth(int widthMin, int widthMax)
	{
		assertWidth(getContent(), widthMin, widthMax);
	}

	public void assertAbsoluteTop(int top)
	{
		assertAbsoluteTop(getContent(), top);
	}

	public void assertOffsetTop(int top)
	{
		assertOffsetTop(getContent(), top);
	}

	public void assertHorizontalScrollBarPresent()
	{
		assertHorizontalScrollBarPresent(getContent());
	}

	public void assertHorizontalScrollBarNotPresent()
	{
		assertHorizontalScrollBarNotPresent(getContent());
	}

	public void assertVerticalScrollBarPresent()
	{
		assertVerticalScrollBarPresent(getContent());
	}

	public void assertVerticalScrollBarNotPresent()
	{
		assertVerticalScrollBarNotPresent(getContent());
	}

}
