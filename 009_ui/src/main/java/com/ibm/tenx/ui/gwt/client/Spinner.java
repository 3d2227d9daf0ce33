/*
 * Implements an integer spin box as a two-row table holding a text box with up and down buttons,
 * driven through the IComponent property calls. Pressing a button starts SpinnerTimer, which steps
 * the value once on a short click or repeatedly, ever faster, while held; arrow keys step it
 * directly and typed text is parsed on key up. Each change ends in the private setValue, which may
 * clamp, rewrite the text box, update aria-valuenow and reset the original value and text. Those
 * originals are what getUpdatedProperties compares against to report edits, while
 * ValueChangedSupport decides when a value-changed event goes out.
 */
package com.ibm.tenx.ui.gwt.client;

import com.allen_sauer.gwt.dnd.client.HasDragHandle;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.ClientMessage;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Spinner
    extends FlexTable
    implements IComponent, HasValue<Integer>, HasText, HasEnabled, Updatable, Focusable, HasDragHandle, HasDragText
{

  private TextBox _numberField;

  private Button _increase;

  private Button _decrease;

  private SpinnerTimer _timer;

  /**
   * Value as of the last programmatic set or reported update; returned by getOriginalValue for
   * Property.VALUE.
   */
  private Integer _origValue;

  private Integer _value;

  /**
   * Text baseline for change detection; setOriginalValue stores an empty string rather than null
   * here, since the key-up handler and getUpdatedProperties call equals against it.
   */
  private String _origText = "";

  /**
   * The bounds default to the full int range and are enforced only on button and arrow-key steps,
   * not on typed or programmatic values.
   */
  private Integer _minValue = Integer.MIN_VALUE;

  private Integer _maxValue = Integer.MAX_VALUE;

  // Fires value changed if it has been a certain amount of time since the
  // last user action.
  private ValueChangedSupport _valueChangedSupport;

  // Support for enabling/disable events.
  private EventSupport _eventSupport = new EventSupport();

  private boolean _hasFocus;

  private boolean _enabled = true;

  /**
   * When set, the next key up fires value changed and clears the flag instead of parsing the text.
   */
  private boolean _fireValueChangedOnKeyUp;

  /**
   * Records that a press began on a button, so leaving it while held commits the change, but
   * leaving without a press makes no step.
   */
  private boolean _buttonClicked;

  private String _dragText;

  public Spinner(ComponentValues values)
  {
    super();

    _valueChangedSupport = new ValueChangedSupport(this);
    _numberField = new TextBox();
    _numberField.getElement().setAttribute("role", "spinbutton");
    _numberField.setStyleName("TEXT_BOX");
    setWidget(0, 0, _numberField);

    _increase = new Button();
    _increase.setStyleName("ICON SPINNER_UP");
    setWidget(0, 1, _increase);

    _decrease = new Button();
    _decrease.setStyleName("ICON SPINNER_DOWN");
    setWidget(1, 0, _decrease);

    // The text box cell spans both rows, so the decrease button placed at row 1, column 0 renders
    // beside it, below the increase button.
    getFlexCellFormatter().setRowSpan(0, 0, 2);
    _timer = new SpinnerTimer(this);
    addHandlers();

    setStyleName("SPINNER");
  }

  private void addHandlers()
  {
    // Handle mouse down on the decrement button.
    _decrease.addMouseDownHandler(new MouseDownHandler()
    {
      public void onMouseDown(MouseDownEvent e)
      {
        // The timer steps on release if the press was short, or on its own once the initial delay
        // passes.
        _timer.schedule(false);
        _buttonClicked = true;
      }
    });

    // Handle mouse down on the increment button.
    _increase.addMouseDownHandler(new MouseDownHandler()
    {
      public void onMouseDown(MouseDownEvent e)
      {
        _timer.schedule(true);
        _buttonClicked = true;
      }
    });

    // Handle mouse up on the decrement button.
    _decrease.addMouseUpHandler(new MouseUpHandler()
    {
      public void onMouseUp(MouseUpEvent e)
      {
        _timer.cancel();
        // cancel makes the single step of a short click before the event is fired, so the event
        // carries the stepped value.
        fireValueChanged();
        _buttonClicked = false;
      }
    });

    // Handle mouse up on the increment button.
    _increase.addMouseUpHandler(new MouseUpHandler()
    {
      public void onMouseUp(MouseUpEvent e)
      {
        _timer.cancel();
        fireValueChanged();
        _buttonClicked = false;
      }
    });

    // Handle the mouse leaving the decrement button.
    _decrease.addMouseOutHandler(new MouseOutHandler()
    {
      public void onMouseOut(MouseOutEvent e)
      {
        // A held button left by the pointer stops repeating and reports the change; without a
        // press, cancelAndNoChange stops the timer without the step a normal cancel would make.
        if (_buttonClicked)
        {
          _timer.cancel();
          fireValueChanged();
        }
        else
        {
          _timer.cancelAndNoChange();
        }
        _buttonClicked = false;
      }
    });

    // Handle the mouse leaving the increment button.
    _increase.addMouseOutHandler(new MouseOutHandler()
    {
      public void onMouseOut(MouseOutEvent e)
      {
        if (_buttonClicked)
        {
          _timer.cancel();
          fireValueChanged();
        }
        else
        {
          _timer.cancelAndNoChange();
        }
        _buttonClicked = false;
      }
    });

    // Up and down arrow keys step the value.
    _numberField.addKeyDownHandler(new KeyDownHandler()
    {
      public void onKeyDown(KeyDownEvent e)
      {
        switch (e.getNativeKeyCode())
        {
          // 38 and 40 are the DOM key codes for the up and down arrows; the step is clamped and
          // rewrites the box but neither moves the caret nor takes focus.
          case 38:
            increment(false);
            break;
          case 40:
            decrement(false);
            break;
          default:
            break;
        }
      }
    });

    // Parse the typed text into the value.
    _numberField.addKeyUpHandler(new KeyUpHandler()
    {
      public void onKeyUp(KeyUpEvent e)
      {
        if (_fireValueChangedOnKeyUp)
        {
          fireValueChanged();
          _fireValueChangedOnKeyUp = false;
        }
        else
        {
          // Typed text is stored without rewriting the box, clamping or touching the originals, so
          // the user's text stays exactly as typed.
          String text = _numberField.getValue().trim();
          Integer value = WidgetUtil.parseUserEnteredInteger(text);
          setValue(value, false, false, false, false);
          if (!_numberField.getValue().equals(_origText))
            fireValueChanged();
        }
      }
    });
  }

  private void fireValueChanged()
  {

    // Events go out only when the widget is enabled and VALUE_CHANGED is enabled;
    // ValueChangedSupport, which receives the mode and delay properties, decides whether to fire.
    if ( isEnabled () && _eventSupport.isEnabled ( EventType.VALUE_CHANGED ) )
      _valueChangedSupport.fireValueChangedIfAppropriate ( getValue (), true );
  }

  private void increment(boolean setCursorPositionAndFocus)
  {
    // A null value counts as 0 via getInt, so stepping up from an empty field gives 1; with a
    // maximum of 10, stepping up from 10 yields 11, which is clamped back to 10.
    setValue(getInt() + 1, true, setCursorPositionAndFocus, true, false);
  }

  private void decrement(boolean setCursorPositionAndFocus)
  {
    setValue(getInt() - 1, true, setCursorPositionAndFocus, true, false);
  }

  public HandlerRegistration addValueChangeHandler ( ValueChangeHandler <Integer> e )
  {
    throw new UnsupportedOperationException ();
  }

  public Integer getValue ()
  {
    return _value;
  }

  private int getInt ()
  {
    if ( _value == null )
      return 0;

    return _value.intValue ();
  }

  public void setValue ( Integer value )
  {
    setValue ( value, false );
  }

  public void setValue ( Integer value, boolean fireEvent )
  {
    // Programmatic values rewrite the box and become the new original value and text, but are not
    // clamped to the bounds.
    setValue ( value, true, false, false, true );
  }

  private void setValue(Integer value, boolean updateNumberField, boolean setCursorPositionAndFocus, boolean enforceMinAndMax, boolean updateOriginalValues)
  {

    // Clamping is skipped for null, so a cleared field stays empty.
    if ( value != null && enforceMinAndMax )
    {
      if ( value.intValue () < _minValue.intValue () )
        value = _minValue;
      else if ( value.intValue () > _maxValue.intValue () )
        value = _maxValue;
    }

    _value = value;

    if ( updateNumberField)
    {
      if ( _value == null )
        _numberField.setValue ( null );
      else
        _numberField.setValue ( ClientMessage.format ( _value.intValue () , false ) );
    }

    // aria-valuenow follows the value on every path, and is set to empty when there is no value.
    if ( _value == null )
      _numberField.getElement ().setAttribute ( "aria-valuenow", "" );
    else
      _numberField.getElement ().setAttribute ( "aria-valuenow", "" + _value );

    if ( setCursorPositionAndFocus )
    {
      _numberField.setCursorPos ( _numberField.getText ().length () );
      _numberField.setFocus ( true );
    }

    // The originals take the clamped value and the text as the box now reads, so
    // getUpdatedProperties sees no edit until the text changes again.
    if ( updateOriginalValues )
    {
      _origValue = value;
      _origText = _numberField.getValue ();
    }
  }

  public String getID ()
  {
    return getElement ().getId ();
  }

  public void set ( Property property, Value value )
  {


    if ( property == Property.ALTERNATIVE_TEXT )
      _dragText = ValueUtil.getString(value);
    else if ( property == Property.DRAGGABLE )
      WidgetUtil.setDraggable ( this, ValueUtil.getBoolean ( value ) );
    else if ( property == Property.MAX_VALUE )
    {
      // Changing a bound updates its aria attribute but does not reclamp the current value.
      _maxValue = ValueUtil.getInt ( value );
      _numberField.getElement ().setAttribute ( "aria-valuemax", "" + _maxValue );
    }
    else if ( property == Property.MIN_VALUE )
    {
      _minValue = ValueUtil.getInt ( value );
      _numberField.getElement ().setAttribute ( "aria-valuemin", "" + _minValue );
    }
    else if ( property == Property.PLACEHOLDER )
      WidgetUtil.setPlaceholder ( _numberField, value );
    else if ( property == Property.TEXT )
    {
      // Ignored.
    }
    else if ( property == Property.VALUE_CHANGED_MODE )
      _valueChangedSupport.set ( property, value );
    else if ( property == Property.VALUE_CHANGED_DELAY )
      _valueChangedSupport.set ( property, value );
    else
      WidgetUtil.set ( this, property, value );
  }




  public List<IComponent> getComponents ()
  {
    return null;
  }

  public List<IComponent> getComponents ( boolean recursive )
  {
    return null;
  }

  public void add ( IComponent component, int index )
  {
    throw new UnsupportedOperationException ();
  }

  public void remove ( String id )
  {
    throw new UnsupportedOperationException ();
  }

  public void add ( Property property, int index, Value value )
  {
    throw new UnsupportedOperationException ();
  }

  public void remove ( Property property, int index )
  {
    throw new UnsupportedOperationException ();
  }

  public void remove ( Property property, String key )
  {
    WidgetUtil.remove ( this, property, key );
  }

  public void update ( Property property, int index, Value value )
  {
    throw new UnsupportedOperationException ();
  }

  public void put ( Property property, String key, Value value )
  {
    WidgetUtil.put ( this, property, key, value );
  }

  public void setEventEnabled ( EventType eventType, boolean enabled )
  {
    _eventSupport.setEventEnabled ( eventType, enabled );
  }

  public boolean isEnabled ( EventType eventType )
  {
    return _eventSupport.isEnabled ( eventType );
  }

  public Object getCurrentValue ()
  {
    return getValue ();
  }

  public void restoreValue ( Object value )
  {
    // VALUE has no branch of its own in set, so the restore goes through WidgetUtil.set.
    set ( Property.VALUE, ValueUtil.toValue ( value ) );
  }

  public Object getOriginalValue ( Property property )
  {
    if ( property == Property.VALUE )
      return _origValue;
    else if ( property == Property.TEXT )
      return _origText;
    else
      return null;
  }

  public void setOriginalValue(Property property, Value value)
  {
    if (property == Property.VALUE)
    {
      // A null value clears the original value, while a null text falls back to the empty string.
      if (value == null)
        _origValue = null;
      else
        _origValue = ValueUtil.getInt(value);
    }
    else if (property == Property.TEXT)
    {
      if (value == null)
        _origText = "";
      else
        _origText = ValueUtil.getString(value);
    }
  }

  public Map<Property, Value> getUpdatedProperties()
  {
    // Changes are detected by text alone; when it differs, both the text and the current value are
    // returned and become the new originals, so a second call without further typing returns null.
    String currentText = _numberField.getValue();

    if (!currentText.equals(_origText))
    {
      HashMap<Property, Value> updatedProperties = new HashMap<Property, Value>();

      // put the text and value into a map
      updatedProperties.put(Property.TEXT, ValueUtil.toValue(currentText));
      updatedProperties.put(Property.VALUE, ValueUtil.toValue(_value));

      // update the field's instance variables to reflect the new text and value
      _origText = currentText;
      _origValue = _value;

      return updatedProperties;
    }
    else
    {
      return null;
    }
  }

  @Override
  public boolean fireValueChangedOnFocusLost ()
  {
    return _valueChangedSupport.fireValueChangedOnFocusLost ();
  }

  @Override
  public boolean fireValueChangedOnFocusLostIfNull ()
  {
    return _valueChangedSupport.fireValueChangedOnFocusLostIfNull ();
  }

  public boolean hasFocus ()
  {
    return _hasFocus;
  }

  /**
   * Only records the flag; setFocusEnabled is what moves the caret to the end and focuses the text
   * box.
   */
  public void setFocus ()
  {
    _hasFocus = true;
  }

  public void removeFocus ()
  {
    _hasFocus = false;
  }

  public boolean canReceiveFocusRightNow ()
  {
    return WidgetUtil.canReceiveFocusRightNow ( this );
  }

  public void setFocusEnabled ( boolean enabled )
  {
    _hasFocus = enabled;
    if ( _hasFocus )
    {
      _numberField.setCursorPos ( _numberField.getText ().length () );
      _numberField.setFocus ( true );
    }
  }

  public Element getFocusableElement()
  {
    return _numberField.getElement();
  }

  public Widget getDragHandle ()
  {
    return _numberField;
  }

  public boolean isEnabled ()
  {
    return _enabled;
  }

  public void setEnabled ( boolean enabled )
  {
    // _enabled also gates fireValueChanged, so a disabled spinner sends no value-changed events.
    WidgetUtil.setEnabled ( _numberField, enabled );
    WidgetUtil.setEnabled ( _increase, enabled );
    WidgetUtil.setEnabled ( _decrease, enabled );
    _enabled = enabled;
  }

  public String getText()
  {
    return _numberField.getValue();
  }

  public void setText ( String text )
  {
    // Writes the box directly without changing the value or the originals, so getUpdatedProperties
    // reports the new text as an edit if it differs from the original text.
    _numberField.setValue ( text );
  }

  /**
   * Drives press-and-hold: a press schedules the first run after 400 ms, and each run steps the
   * value and reschedules 100 ms sooner, never below 20 ms, giving delays of 400, 300, 200, 100,
   * 20, 20 and so on. Releasing calls cancel, which makes one step when _updateValueOnCancel is
   * set and _valueChangedByTimer is clear, so a short click still moves the value once.
   */
  private static final class SpinnerTimer
    extends Timer
  {

    private static final int s_initialTimerDelay = 400;

    private static final int s_timerDecrement = 100;

    private Spinner _spinner;

    private boolean _incrementing = true;

    private int _currentDelay = s_initialTimerDelay;

    /**
     * Set by run once the timer has stepped the value; cleared by schedule(boolean) and at the end
     * of each cancel.
     */
    private boolean _valueChangedByTimer;

    /**
     * Cleared by cancelAndNoChange and during schedule(int) to suppress cancel's step;
     * schedule(int) sets it back afterwards.
     */
    private boolean _updateValueOnCancel = true;

    private SpinnerTimer ( Spinner spinner )
    {
      _spinner = spinner;
    }

    private void schedule ( boolean incrementing )
    {
      _incrementing = incrementing;
      _valueChangedByTimer = false;
      schedule ( s_initialTimerDelay );
    }

    /*
     * Cancels any pending value-changed notification and remembers the
     * delay so that each repeat can shorten it.
     */
    public void schedule ( int delayMillis )
    {
      // Clearing the flag keeps the overridden cancel from stepping if Timer.schedule cancels a
      // pending run first; any pending value-changed notification is also dropped while the button
      // is held.
      _updateValueOnCancel = false;
      _spinner._valueChangedSupport.cancel ();
      super.schedule ( delayMillis );
      _currentDelay = delayMillis;
      _updateValueOnCancel = true;
    }

    public void cancel ()
    {
      // Stops any delayed value-changed notification before deciding whether to step.
      _spinner._valueChangedSupport.cancel ();
      super.cancel ();

      // If we have not been running, then set the new value.
      if ( _updateValueOnCancel && !_valueChangedByTimer )
      {
        if ( _incrementing )
          _spinner.increment ( true );
        else
          _spinner.decrement ( true );
      }

      // Reset for next round.
      _valueChangedByTimer = false;
    }

    public void cancelAndNoChange ()
    {
      _updateValueOnCancel = false;
      cancel ();
    }

    @Override
    public void run ()
    {
      // Marks that this press has stepped, which cancel checks before making its own single step.
      _valueChangedByTimer = true;

      if ( _incrementing )
        _spinner.increment ( true );
      else
        _spinner.decrement ( true );

      // The 20 ms floor keeps the repeat rate bounded once the delay has shrunk past 100 ms.
      schedule ( Math.max ( _currentDelay - s_timerDecrement, 20 ) );
    }
  }


  public String getDragText()
  {
    return _dragText;
  }


}
