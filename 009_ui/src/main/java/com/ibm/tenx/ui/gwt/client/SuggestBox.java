/*
 * Wraps GWT's suggest box as a component whose properties callers set through set, add, remove,
 * update and put, and whose typed TEXT and chosen item key (as VALUE) go back through
 * getUpdatedProperties. As the user types, the base widget asks MySuggestOracle for matches. The
 * oracle either parks the request until callers next push ITEMS (on-demand mode) or filters the
 * current items locally after a delay with a starts-with or contains oracle. In both modes it may
 * fire a value-changed event at once or through ValueChangedTimer. MySuggestionDisplay and
 * MySuggestBoxPopupPanel show the matches in a scrolling popup, sized and placed against an anchor
 * widget, and keep the ARIA combobox attributes in step. Picking an item stores its key; text set
 * by callers opens a 60 ms window in which oracle requests are ignored, and a static close time
 * tells other code whether a popup just closed.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.i18n.shared.DirectionEstimator;
import com.google.gwt.i18n.shared.HasDirectionEstimator;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.MultiWordSuggestOracle;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ArrayListValue;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SuggestBox extends com.google.gwt.user.client.ui.SuggestBox implements IComponent, SelectionHandler<SuggestOracle.Suggestion>,
        Updatable, FocusHandler, BlurHandler, Focusable, HasDirection, HasDirectionEstimator, HasPlaceholder, ClickHandler, KeyDownHandler
{
    /**
     * Wall-clock time in milliseconds of the last suggestion popup close, shared by every
     * instance; it stays zero until a popup first closes, which popupClosedRecently treats as
     * never.
     */
    private static long s_lastPopupClosedAt;
    
    /**
     * Text last known to match the caller's side, set through TEXT or after getUpdatedProperties
     * reports it; the current text is compared against it to decide whether TEXT changed.
     */
    private String _originalText;
    /**
     * Set when the key changes on the client, by a selection or by typing that clears it, and
     * cleared once getUpdatedProperties has reported VALUE.
     */
    private boolean _updated;
    /**
     * Key of the chosen suggestion, not the visible text; it becomes null when the user types over
     * a selection.
     */
    private String _value;
    private MySuggestOracle _oracle;
    private boolean _hasFocus;
    /**
     * Records which event types callers enabled; VALUE_CHANGED and KEY_PRESSED are checked here
     * before firing.
     */
    private EventSupport _eventSupport = new EventSupport();
    private ValueChangedSupport _valueChangedSupport = new ValueChangedSupport(this);
    /**
     * Anchor for sizing and placing the popup, resolved lazily from _popupRelativeToId and reset
     * to null whenever a new id arrives through put.
     */
    private Widget _popupRelativeTo;
    private String _popupRelativeToId;
    /**
     * True only while onClick runs showSuggestionList, so the oracle can tell a click-opened list
     * from typing and keep the chosen key.
     */
    private boolean _userClicked;
    /**
     * Key codes that raise KEY_PRESSED; null means every key does, while an empty list left by
     * removals means none does.
     */
    private List<Integer> _enabledKeyPressedCodes;
    private boolean _showSuggestionsOnClick;
    private boolean _containsHTML;
    /**
     * Time of the last TEXT set; ignoreRequest drops oracle requests in the 60 ms after it, so a
     * text change from callers does not clear the key or fire events.
     */
    private long _lastTextSetAt;
    
    /**
     * The oracle and the display are built before this object exists, so both are linked back to
     * it after super returns; requestSuggestions reads this box's fields and needs that link.
     */
    SuggestBox(ComponentValues values)
    {
        super(new MySuggestOracle(values), new com.google.gwt.user.client.ui.TextBox(), new MySuggestionDisplay());
        getElement().setId(values.getId());
        // Marks the outer element as an ARIA combobox whose list starts collapsed; showSuggestions
        // and hideSuggestions switch aria-expanded later.
        WidgetUtil.setRole(this, values, "combobox");
        getElement().setAttribute("aria-autocomplete", "list");
        getElement().setAttribute("aria-expanded", "false");
        
        ((MySuggestionDisplay)getSuggestionDisplay()).setSuggestBox(this);
        _oracle = (MySuggestOracle)getSuggestOracle();
        _oracle.setSuggestBox(this);
        addSelectionHandler(this);
        // Gives the inner text box its own id: the outer id, an underscore and the upper-cased tag
        // name, e.g. NAME_INPUT for id NAME and an input element.
        getValueBox().getElement().setId(values.getId() + "_" + getValueBox().getElement().getTagName().toUpperCase());
        // Focus, blur, click and key-down are taken from the inner text box, the same element
        // getFocusableElement hands out.
        getValueBox().addBlurHandler(this);
        getValueBox().addClickHandler(this);
        getValueBox().addFocusHandler(this);
        getValueBox().addKeyDownHandler(this);
    }

    /**
     * Read by MySuggestionDisplay, which passes it to the base display in place of the oracle's
     * HTML flag.
     */
    private boolean containsHTML()
    {
        return _containsHTML;
    }
    
    @Override
    public String getID()
    {
        return getElement().getId();
    }

    /**
     * Applies one property from callers; anything not handled here, including TEXT after its extra
     * steps, goes to WidgetUtil.set.
     */
    @Override
    public void set(Property property, Value value)
    {
        if (property == Property.ALGORITHM)
        {
            _oracle.setAlgorithm(ValueUtil.getString(value));
        }
        else if (property == Property.CONTAINS_HTML)
        {
            _containsHTML = ValueUtil.getBoolean(value);
        }
        else if (property == Property.ENABLED)
        {
            // A missing ENABLED value counts as enabled; the DISABLED style name mirrors the state
            // for styling.
            boolean enabled = ValueUtil.getBoolean(value, true);
            setEnabled(enabled);
            
            if (enabled)
            {
                removeStyleName("DISABLED");
            }
            else
            {
                addStyleName("DISABLED");
            }
        }
        else if (property == Property.ENABLED_KEY_CODES)
        {
            // Replaces the whole list; a null or empty list resets it to null, which onKeyDown
            // reads as every key.
            _enabledKeyPressedCodes = new ArrayList<Integer>();
            
            List<Value> codes = ValueUtil.getList(value);
            if (codes == null || codes.isEmpty())
            {
                _enabledKeyPressedCodes = null;
            }
            else
            {
                for (Value code : codes)
                {
                    _enabledKeyPressedCodes.add(ValueUtil.getInt(code));
                }
            }
        }
        else if (property == Property.FETCH_SUGGESTIONS_ON_DEMAND)
        {
            _oracle.setFetchSuggestionsOnDemand(ValueUtil.getBoolean(value));
        }
        else if (property == Property.ITEMS)
        {
            // A null value clears all items; otherwise it must be an ArrayListValue whose entries
            // are all ComponentValues, or setSuggestions throws.
            ArrayList<Value> items = null;
            if (value != null)
            {
                items = ((ArrayListValue)value).get();
            }
            _oracle.setSuggestions(items);
        }
        else if (property == Property.SHOW_SUGGESTIONS_ON_CLICK)
        {
            _showSuggestionsOnClick = ValueUtil.getBoolean(value);
        }
        else if (property == Property.VALUE)
        {
            // Only the stored key changes; the text box is left alone and _updated stays as it
            // was, so the new key is not sent back.
            _value = ValueUtil.getString(value);
        }
        else if (property == Property.VALUE_CHANGED_DELAY)
        {
            _oracle.setValueChangedDelay(ValueUtil.getInt(value));
        }
        else if (property == Property.VALUE_CHANGED_MODE)
        {
            // The value-changed helper and the oracle both read the mode; the oracle only tells
            // IMMEDIATE apart from anything else.
            _valueChangedSupport.set(property, value);
            _oracle.setValueChangedMode(ValueUtil.getString(value));
        }
        else
        {
            // Setting TEXT stops a pending value-changed timer and makes the new text the
            // baseline, so getUpdatedProperties does not echo it back; the timestamp opens the
            // window used by ignoreRequest.
            if (property == Property.TEXT)
            {
                _lastTextSetAt = System.currentTimeMillis();
                _oracle.cancel();
                _originalText = ValueUtil.getString(value);
            }
            WidgetUtil.set(this, property, value);
        }
    }

    /**
     * True for 60 ms after the last TEXT set; e.g. text set at t=1000 makes a request at t=1050
     * ignored and one at t=1060 served. A zero timestamp means TEXT was never set.
     */
    private boolean ignoreRequest()
    {
        return _lastTextSetAt > 0 && System.currentTimeMillis() - _lastTextSetAt < 60;
    }
    
    /**
     * Text direction and its estimation are delegated to the inner text box, where the text itself
     * lives.
     */
    public DirectionEstimator getDirectionEstimator()
    {
        return getValueBox().getDirectionEstimator();
    }

    @Override
    public void setDirectionEstimator(boolean enabled)
    {
       getValueBox().setDirectionEstimator(enabled);
    }
    public void setDirectionEstimator(DirectionEstimator directionEstimator)
    {
        getValueBox().setDirectionEstimator(directionEstimator);
    }

    /**
     * Both setValue overloads store the key only; the visible text is untouched and no event
     * fires, whatever fireEvents says.
     */
    @Override
    public void setValue(String newValue)
    {
        _value = newValue;
    }
    
    @Override
    public void setValue(String value, boolean fireEvents)
    {
        _value = value;
    }
    
    /**
     * No child components: both getComponents overloads return null rather than an empty list.
     */
    @Override
    public List<IComponent> getComponents()
    {
        return null;
    }

    @Override
    public List<IComponent> getComponents(boolean recursive)
    {
        return null;
    }

    /**
     * Children cannot be added or removed; add and remove by id always throw.
     */
    @Override
    public void add(IComponent component, int index)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void remove(String id)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Inserts one element into a list property; an index of -1 appends, any other index inserts
     * there. Only ENABLED_KEY_CODES and ITEMS are accepted; other properties throw.
     */
    @Override
    public void add(Property property, int index, Value value)
    {
        if (property == Property.ENABLED_KEY_CODES)
        {
            // Adding to a null list creates it, so the first added code narrows KEY_PRESSED from
            // every key to that one code.
            if (_enabledKeyPressedCodes == null)
            {
                _enabledKeyPressedCodes = new ArrayList<Integer>();
            }
            
            if (index == -1)
            {
                _enabledKeyPressedCodes.add(ValueUtil.getInt(value));
            }
            else
            {
                _enabledKeyPressedCodes.add(index, ValueUtil.getInt(value));
            }
        }
        else if (property == Property.ITEMS)
        {
            // Each item must be a ComponentValues; anything else throws.
            if (!(value instanceof ComponentValues))
            {
                throw new RuntimeException();
            }
            
            _oracle.addSuggestion(index, new MySuggestion((ComponentValues)value));
        }
        else
        {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void remove(Property property, int index)
    {
        if (property == Property.ENABLED_KEY_CODES)
        {
            // A null list skips the removal; removing the last code leaves an empty list, so no
            // key raises KEY_PRESSED, unlike null.
            if (_enabledKeyPressedCodes != null)
            {
                _enabledKeyPressedCodes.remove(index);
            }
        }
        else if (property == Property.ITEMS)
        {
            _oracle.removeSuggestion(index);
        }
        else
        {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void update(Property property, int index, Value value)
    {
        if (property == Property.ITEMS)
        {
            if (value instanceof ComponentValues)
            {
                _oracle.updateSuggestion(index, new MySuggestion((ComponentValues)value));
            }
            else
            {
                throw new RuntimeException();
            }
            
        }
        else
        {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void put(Property property, String key, Value value)
    {
        if (property == Property.MISC)
        {
            _valueChangedSupport.putMisc(key, value);

            if (key.equals("popupRelativeTo"))
            {
                _popupRelativeTo = null;
                _popupRelativeToId = ValueUtil.getString(value);
            }
        }
        else
        {
            WidgetUtil.put(this, property, key, value);
        }
    }

    @Override
    public void remove(Property property, String key)
    {
        WidgetUtil.remove(this, property, key);
    }

    @Override
    public void setEventEnabled(EventType eventType, boolean enabled)
    {
        _eventSupport.setEventEnabled(eventType, enabled);
    }

    @Override
    public boolean isEnabled(EventType eventType)
    {
        return _eventSupport.isEnabled(eventType);
    }

    /**
     * Runs when the user picks a suggestion: stores its key rather than its text and marks VALUE
     * for the next getUpdatedProperties. The event fires only if VALUE_CHANGED is enabled.
     */
    @Override
    public void onSelection(SelectionEvent<SuggestOracle.Suggestion> event)
    {
        _updated = true;
        // The cast holds because the oracles here hand the display only MySuggestion objects.
        _value = ((MySuggestion)event.getSelectedItem()).getKey();
        
        if (_eventSupport.isEnabled(EventType.VALUE_CHANGED))
        {
            WidgetUtil.fireValueChanged(this);
        }
    }

    /**
     * Baselines: TEXT is the last synced text and VALUE the current key; other properties have
     * none and give null.
     */
    @Override
    public Object getOriginalValue(Property property)
    {
        if (property == Property.TEXT)
        {
            return _originalText;
        }
        else if (property == Property.VALUE)
        {
            return _value;
        }
        
        return null;
    }

    @Override
    public void setOriginalValue(Property property, Value value)
    {
        if (property == Property.TEXT)
        {
            _originalText = ValueUtil.getString(value);
        }
        else if (property == Property.VALUE)
        {
            _value = ValueUtil.getString(value);
        }
    }

    /**
     * Builds the changes to send back, or null when nothing changed. Reporting TEXT resets the
     * baseline and reporting VALUE clears _updated, so each change is sent once.
     */
    @Override
    public Map<Property, Value> getUpdatedProperties()
    {
        String currentText = getValue();
        
        if (currentText == null)
        {
            currentText = "";
        }
        
        String origText = _originalText;
        if (origText == null)
        {
            origText = "";
        }
        
        Map<Property, Value> updatedProperties = null;
        
        // && binds tighter than ||, so TEXT is sent when the window is not closing and the box is
        // empty, or when isChanged reports a difference; e.g. original "ab" and current "" while
        // the window is open sends TEXT "".
        if (!WidgetUtil.isWindowClosing() && currentText.length() == 0 || ValueChangedSupport.isChanged(origText, currentText, true))
        {
            updatedProperties = new HashMap<Property, Value>();
            updatedProperties.put(Property.TEXT, ValueUtil.toValue(currentText));
            _originalText = currentText;
        }

        // VALUE is sent even when the key is null, as after typing cleared a selection.
        if (_updated)
        {
            if (updatedProperties == null)
            {
                updatedProperties = new HashMap<Property, Value>();
            }
            updatedProperties.put(Property.VALUE, ValueUtil.toValue(_value));
            _updated = false;
        }
        
        return updatedProperties;
    }

    /**
     * The current value is the key, not the visible text.
     */
    @Override
    public Object getCurrentValue()
    {
        return _value;
    }

    /**
     * Goes through set, so a restore does not mark VALUE as updated and is not reported back.
     */
    @Override
    public void restoreValue(Object value)
    {
        set(Property.VALUE, ValueUtil.toValue(value));
    }

    /**
     * Focus state comes from the inner box's focus and blur events rather than from the DOM.
     */
    @Override
    public boolean hasFocus()
    {
        return _hasFocus;
    }

    @Override
    public void setFocus()
    {
        setFocus(true);
    }

    @Override
    public void removeFocus()
    {
        setFocus(false);
    }

    /**
     * The flag is cleared first, so hasFocus already reports false while WidgetUtil.onBlur runs.
     */
    @Override
    public void onBlur(BlurEvent event)
    {
        _hasFocus = false;
        WidgetUtil.onBlur(this);
    }

    @Override
    public void onFocus(FocusEvent event)
    {
        _hasFocus = true;
        WidgetUtil.onFocus(this);
    }

    @Override
    public boolean canReceiveFocusRightNow()
    {
        return WidgetUtil.canReceiveFocusRightNow(this);
    }

    /**
     * Enabled gives tab index 0; disabled gives a negative index, which keeps the box out of
     * sequential tab order.
     */
    @Override
    public void setFocusEnabled(boolean enabled)
    {
        setTabIndex(enabled ? 0 : -2);
    }

    /**
     * Focus goes to the inner text box, not the outer element.
     */
    @Override
    public Element getFocusableElement()
    {
        return getValueBox().getElement();
    }

    /**
     * True while the default display's popup shows its list; onKeyDown uses it to let Down arrow
     * open a closed list.
     */
    boolean suggestionsDisplayed()
    {
        return ((MySuggestionDisplay)getSuggestionDisplay()).isSuggestionListShowing();
    }

    @Override
    public void setDirection(Direction direction)
    {
        getValueBox().setDirection(direction);
    }

    @Override
    public Direction getDirection()
    {
        return getValueBox().getDirection();
    }

    /**
     * Both focus-lost rules come from ValueChangedSupport, which is set up through
     * VALUE_CHANGED_MODE and MISC entries.
     */
    @Override
    public boolean fireValueChangedOnFocusLost()
    {
        return _valueChangedSupport.fireValueChangedOnFocusLost();
    }
    
    @Override
    public boolean fireValueChangedOnFocusLostIfNull()
    {
        return _valueChangedSupport.fireValueChangedOnFocusLostIfNull();
    }
    
    /**
     * With KEY_PRESSED enabled and the key allowed (or no list), the key goes to callers and a
     * pending value-changed timer is stopped. Otherwise Down arrow on a closed list opens it as a
     * click would.
     */
    @Override
    public void onKeyDown(KeyDownEvent e)
    {
        if (_eventSupport.isEnabled(EventType.KEY_PRESSED)
                && (_enabledKeyPressedCodes == null || _enabledKeyPressedCodes.contains(e.getNativeEvent().getKeyCode())))
        {
            // Backspace in a non-empty box is not forwarded: with text "ab" it returns early,
            // while with an empty box it is sent as a key press.
            if (e.getNativeEvent().getKeyCode() == KeyCodes.KEY_BACKSPACE)
            {
                String currentText = getValue();
                if (currentText != null && currentText.length() > 0)
                {
                    //  backspace on non-empty text is left to value changed handling
                    return;
                }
            }
            
            // Stopping the timer keeps a delayed value-changed event from firing after the key
            // event for the same keystroke.
            _oracle.cancel();
            WidgetUtil.fireKeyPressed(SuggestBox.this, e.getNativeEvent().getKeyCode(), e.isShiftKeyDown(), e.isControlKeyDown());
        }
        else if (e.getNativeKeyCode() == KeyCodes.KEY_DOWN && !suggestionsDisplayed())
        {
            // A null event is accepted because onClick never reads it; the list opens only when
            // SHOW_SUGGESTIONS_ON_CLICK is set.
            onClick(null);
            _oracle.cancel();
        }
    }
    
    @Override
    public void onClick(ClickEvent e)
    {
        if (_showSuggestionsOnClick)
        {
            // The oracle reads the flag during showSuggestionList to keep the chosen key; finally
            // resets it even if showing throws.
            _userClicked = true;
            try
            {
                showSuggestionList();
                // Opening the list runs the oracle, which may schedule a value-changed timer;
                // stopping it keeps a plain click from firing value changed.
                _oracle.cancel();
            }
            finally
            {
                _userClicked = false;
            }
        }
    }

    /**
     * Resolves and caches the popup anchor: first an ancestor whose element id equals the
     * configured id, then whatever the Page registry returns for that id, and finally this box.
     * With no id configured the box is used directly.
     */
    private Widget getPopupRelativeTo()
    {
        if (_popupRelativeTo == null)
        {
            if (_popupRelativeToId != null)
            {
                //  find component with the id (look up through parents first)
                Widget parent = getParent();
                // Walks up the widget tree to the root; elements with a null id are skipped.
                while (parent != null)
                {
                    if (parent.getElement().getId() != null && parent.getElement().getId().equals(_popupRelativeToId))
                    {
                        _popupRelativeTo = parent;
                        break;
                    }
                    
                    parent = parent.getParent();
                }
                
                //  if not found, check the entire page
                if (_popupRelativeTo == null)
                {
                    _popupRelativeTo = (Widget)Page.getInstance().getComponent(_popupRelativeToId);
                    
                    if (_popupRelativeTo == null)
                    {
                        //  default to this widget
                        _popupRelativeTo = SuggestBox.this;
                    }
                }
            }
            else
            {
                //  default to this widget
                _popupRelativeTo = SuggestBox.this;
            }
        }
        
        return _popupRelativeTo;
    }

    /**
     * True within 30 ms of the last close by any instance; e.g. closed at t=500, a check at t=520
     * gives true and one at t=530 false.
     */
    static boolean popupClosedRecently()
    {
        return s_lastPopupClosedAt != 0 && System.currentTimeMillis() - s_lastPopupClosedAt < 30;
    }
    
    /**
     * Matches a popup to this box by comparing aria-owns, set when suggestions show and removed
     * when they hide, with the popup's element id.
     */
    boolean owns(com.google.gwt.user.client.ui.PopupPanel popupPanel)
    {
        String ownsId = getElement().getAttribute("aria-owns");
        String popupPanelId = popupPanel.getElement().getId();
        return WidgetUtil.equals(ownsId, popupPanelId);
    }
    

    
    /**
     * Supplies suggestions to the base widget in one of two modes. On demand, each request is held
     * and answered when callers next push ITEMS; otherwise a local starts-with or contains oracle,
     * run by a timer, filters _currentSuggestions after _valueChangedDelay. Either way it may tell
     * callers the text changed.
     */
    private static final class MySuggestOracle extends SuggestOracle
    {
        /**
         * The items in order; the contains oracle keeps a reference to this same list, while the
         * starts-with oracle indexes a snapshot and needs a refresh after each change.
         */
        private List<MySuggestion> _currentSuggestions = new ArrayList<MySuggestion>();
        private SuggestBox _suggestBox;
        private ValueChangedTimer _timer;
        private boolean _fireValueChangedImmediately;
        /**
         * Delay in milliseconds shared by the value-changed timer and the local filtering timer;
         * negative values are clamped to 0.
         */
        private int _valueChangedDelay = 300;
        /**
         * _lastRequest and _lastCallback hold the latest on-demand request; _requestWhenEventFired
         * is the request captured when value changed last fired, and setSuggestions answers with
         * it.
         */
        private SuggestOracle.Request _lastRequest;
        private SuggestOracle.Callback _lastCallback;
        private SuggestOracle.Request _requestWhenEventFired;
        /**
         * True from an on-demand request until the next ITEMS push answers it.
         */
        private boolean _callbackResponseNeeded;
        private boolean _fetchSuggestionsOnDemand;
        /**
         * Either a LocalStartsWithOracleTimer or a LocalContainsOracleTimer, built on the first
         * local request and dropped when the algorithm changes or
         * setFetchSuggestionsOnDemand(false) runs.
         */
        private Timer _timerForLocalOracle;
        private String _algorithm = "STARTS_WITH";
        
        /**
         * Starting settings come from the same properties that set handles later; a missing
         * VALUE_CHANGED_DELAY gives 300 ms.
         */
        private MySuggestOracle(ComponentValues values)
        {
            setAlgorithm(values.getString(Property.ALGORITHM));
            setFetchSuggestionsOnDemand(values.getBoolean(Property.FETCH_SUGGESTIONS_ON_DEMAND));
            setSuggestions(values.getList(Property.ITEMS));
            setValueChangedDelay(values.getInt(Property.VALUE_CHANGED_DELAY, 300));
            setValueChangedMode(values.getString(Property.VALUE_CHANGED_MODE));
        }
        
        /**
         * Stops only the value-changed timer; a scheduled local filtering timer still runs.
         */
        private void cancel()
        {
            if (_timer != null)
            {
                _timer.cancel();
            }
        }

        /**
         * Only the starts-with oracle is refreshed, since it indexes display strings; the contains
         * oracle already sees _currentSuggestions.
         */
        private void refreshLocalStartsWithOracle()
        {
            if (_timerForLocalOracle instanceof LocalStartsWithOracleTimer)
            {
                ((LocalStartsWithOracleTimer)_timerForLocalOracle).setSuggestions(_currentSuggestions);
            }
        }

        /**
         * Indexes at or past the current size are logged through WidgetUtil.debug and ignored
         * instead of throwing.
         */
        private void updateSuggestion(int index, MySuggestion suggestion)
        {
            if (_currentSuggestions.size() > index)
            {
                _currentSuggestions.set(index, suggestion);
                refreshLocalStartsWithOracle();
            }
            else
            {
                WidgetUtil.debug("Attempt to update suggestion at invalid index (" + index + "); size is only " + _currentSuggestions.size());
            }
        }

        private void removeSuggestion(int index)
        {
            if (_currentSuggestions.size() > index)
            {
                _currentSuggestions.remove(index);
                refreshLocalStartsWithOracle();
            }
            else
            {
                WidgetUtil.debug("Attempt to remove suggestion at invalid index (" + index + "); size is only " + _currentSuggestions.size());
            }
        }

        /**
         * -1 appends; any other index must be below the current size, so inserting at exactly
         * size() (e.g. index 3 into 3 items) is logged and dropped.
         */
        private void addSuggestion(int index, MySuggestion suggestion)
        {
            if (index == -1)
            {
                _currentSuggestions.add(suggestion);
                refreshLocalStartsWithOracle();
            }
            else if (_currentSuggestions.size() > index)
            {
                _currentSuggestions.add(index, suggestion);
                refreshLocalStartsWithOracle();
            }
            else
            {
                WidgetUtil.debug("Attempt to add suggestion at invalid index (" + index + "); size is only " + _currentSuggestions.size());
            }
        }

        /**
         * Any case of CONTAINS becomes CONTAINS and everything else, null included, becomes
         * STARTS_WITH. Only a real change drops the local timer, so the next request builds the
         * matching oracle type.
         */
        private void setAlgorithm(String algorithm)
        {
            if (algorithm != null && algorithm.equalsIgnoreCase("CONTAINS"))
            {
                algorithm = "CONTAINS"; //  remove case
            }
            else
            {
                algorithm = "STARTS_WITH"; //  default
            }
                
            if (!algorithm.equals(_algorithm))
            {
                _algorithm = algorithm;
                _timerForLocalOracle = null; //  reset
            }
        }

        private void setFetchSuggestionsOnDemand(boolean fetchSuggestionsOnDemand)
        {
            _fetchSuggestionsOnDemand = fetchSuggestionsOnDemand;
            
            if (!_fetchSuggestionsOnDemand && _timerForLocalOracle != null)
            {
                _timerForLocalOracle.cancel();
                _timerForLocalOracle = null;
            }
        }

        private void setValueChangedDelay(int valueChangedDelay)
        {
            if (valueChangedDelay < 0)
            {
                valueChangedDelay = 0;
            }
            
            _valueChangedDelay = valueChangedDelay;
        }

        /**
         * Only IMMEDIATE, in any case, fires value changed at once; any other mode or null uses
         * the delayed timer.
         */
        private void setValueChangedMode(String mode)
        {
            _fireValueChangedImmediately = mode != null && mode.equalsIgnoreCase("IMMEDIATE");
        }

        private void setSuggestBox(SuggestBox suggestBox)
        {
            _suggestBox = suggestBox;
        }

        /**
         * Replaces the items, each of which must be a ComponentValues, then answers a pending
         * on-demand request with the whole new list, unfiltered, and passes the list to any
         * existing local oracle.
         */
        private void setSuggestions(ArrayList<Value> suggestions)
        {
            _currentSuggestions.clear();
            if (suggestions != null)
            {
                for (Value value : suggestions)
                {
                    if (value instanceof ComponentValues)
                    {
                        _currentSuggestions.add(new MySuggestion((ComponentValues)value));
                    }
                    else
                    {
                        throw new RuntimeException("Expecting ComponentValues, got a " + value.getClass().getName() + ", instead!");
                    }
                }
            }

            //  if we're still awaiting a callback response, respond now
            //  (even if the suggestions haven't changed)
            if (_callbackResponseNeeded)
            {
                if (_lastCallback != null)
                {
                    // Pairs the latest callback with the request captured when value changed last
                    // fired.
                    _lastCallback.onSuggestionsReady(_requestWhenEventFired, new SuggestOracle.Response(_currentSuggestions));
                }
                
                _callbackResponseNeeded = false;
            }
            
            if (_timerForLocalOracle != null)
            {
                //  update the local oracle with the new suggestions
                if (_timerForLocalOracle instanceof LocalStartsWithOracleTimer)
                {
                    ((LocalStartsWithOracleTimer)_timerForLocalOracle).setSuggestions(_currentSuggestions);
                }
                else
                {
                    ((LocalContainsOracleTimer)_timerForLocalOracle).setSuggestions(_currentSuggestions);
                }
            }
        }
        
        
        /**
         * Empty-query requests take the same path as typed ones.
         */
        @Override
        public void requestDefaultSuggestions(SuggestOracle.Request request, SuggestOracle.Callback callback)
        {
            requestSuggestions(request, callback);
        }

        /**
         * Called by the base widget as the text changes or the list opens. It clears the chosen
         * key when the user typed, then parks the request or schedules local filtering, and
         * finally may tell callers the text changed.
         */
        @Override
        public void requestSuggestions(SuggestOracle.Request request, SuggestOracle.Callback callback)
        {
            if (_suggestBox != null && _suggestBox.ignoreRequest())
            {
                //  ignore requests that arrive right after the text was set
                return;
            }
            
            if (_suggestBox._value != null && !_suggestBox._userClicked)
            {
                //  clear the current value as the user has typed some text; however,
                //  if the popup has been revealed by the user performing a click,
                //  we don't want to clear the chosen item's value
                _suggestBox._value = null;
                // Flagging the change makes the next getUpdatedProperties send VALUE as null.
                _suggestBox._updated = true;
            }
            
            if (_fetchSuggestionsOnDemand)
            {
                _lastRequest = request;
                _lastCallback = callback;
                _callbackResponseNeeded = true; //  don't respond immediately; respond in setSuggestions
            }
            else
            {
                // The oracle type is fixed when the timer is built, which is why setAlgorithm
                // drops the timer to force a rebuild.
                if (_timerForLocalOracle == null)
                {
                    //  instantiate the local oracle timer
                    if (_algorithm.equalsIgnoreCase("STARTS_WITH"))
                    {
                        _timerForLocalOracle = new LocalStartsWithOracleTimer(_currentSuggestions);
                    }
                    else
                    {
                        _timerForLocalOracle = new LocalContainsOracleTimer(_currentSuggestions);
                    }
                }
                
                // Rescheduling the same timer replaces its request and restarts the delay, so fast
                // typing is filtered once, for the last request.
                if (_timerForLocalOracle instanceof LocalStartsWithOracleTimer)
                {
                    ((LocalStartsWithOracleTimer)_timerForLocalOracle).schedule(request, callback, _valueChangedDelay);
                }
                else
                {
                    ((LocalContainsOracleTimer)_timerForLocalOracle).schedule(request, callback, _valueChangedDelay);
                }
            }
            

            // In on-demand mode the event fires even when VALUE_CHANGED is disabled; the parked
            // request is answered only by a later ITEMS push.
            if (_fetchSuggestionsOnDemand || _suggestBox.isEnabled(EventType.VALUE_CHANGED))
            {
                if (_fireValueChangedImmediately)
                {
                    // Immediate mode captures the request now; delayed mode lets ValueChangedTimer
                    // capture whatever request is latest when it runs.
                    _requestWhenEventFired = _lastRequest;
                    
                    WidgetUtil.fireValueChanged(_suggestBox);
                }
                else
                {
                    if (_timer == null)
                    {
                        _timer = new ValueChangedTimer(_suggestBox);
                    }
                    
                    // Rescheduling restarts the delay; e.g. keystrokes 200 ms apart with a 300 ms
                    // delay give one event 300 ms after the last key.
                    _timer.schedule(_valueChangedDelay);
                }
            }
        }
    }
    
    /**
     * One item built from ComponentValues: KEY becomes the box's value, TEXT is shown in the
     * popup, ALTERNATIVE_TEXT (if present) goes into the text box on selection, and COMPONENT
     * optionally supplies a custom widget.
     */
    private static final class MySuggestion extends MultiWordSuggestOracle.MultiWordSuggestion implements Comparable<MySuggestion>
    {
        private String _key;
        private String _popupPanelText;
        private String _textBoxText;
        private IComponent _custom;
        
        private MySuggestion(ComponentValues values)
        {
            _key = values.getString(Property.KEY);
            _popupPanelText = values.getString(Property.TEXT);
            _textBoxText = values.getString(Property.ALTERNATIVE_TEXT);
            ComponentValues custom = (ComponentValues)values.getValue(Property.COMPONENT);
            if (custom != null)
            {
                _custom = ComponentFactory.getInstance().createIComponent(custom);
            }
        }
        
        private String getKey()
        {
            return _key;
        }
        
        @Override
        public String getDisplayString()
        {
            return _popupPanelText;
        }
        
        @Override
        public String getReplacementString()
        {
            // Without alternative text the popup text goes into the box; e.g. TEXT "Red" with no
            // ALTERNATIVE_TEXT writes "Red".
            if (_textBoxText == null)
            {
                return _popupPanelText;
            }

            return _textBoxText;
        }

        private IComponent getCustom()
        {
            return _custom;
        }

        /**
         * Orders by display text with String.compareTo, which is case-sensitive, so "Zebra" sorts
         * before "apple"; the contains oracle sorts its matches with this.
         */
        @Override
        public int compareTo(MySuggestion that)
        {
            if (that != null)
            {
                return _popupPanelText.compareTo(that.getDisplayString());
            }
            
            return 0;
        }
    }

    /**
     * Fires the delayed value-changed event after recording the latest on-demand request as the
     * one setSuggestions will answer.
     */
    private static final class ValueChangedTimer extends Timer
    {
        private SuggestBox _suggestBox;
        
        private ValueChangedTimer(SuggestBox suggestBox)
        {
            _suggestBox = suggestBox;
        }
    
        @Override
        public void run()
        {
            _suggestBox._oracle._requestWhenEventFired = _suggestBox._oracle._lastRequest;
            WidgetUtil.fireValueChanged(_suggestBox);
        }
    }

    /**
     * Uses GWT's MultiWordSuggestOracle word-prefix matching on display strings, then maps each
     * match back to its MySuggestion in createSuggestion.
     */
    private static final class LocalStartsWithOracle extends MultiWordSuggestOracle
    {
        /**
         * Keyed by display string, so two items with the same text map to the last one added.
         */
        private Map<String, MySuggestion> _suggestionsByDisplayString = new HashMap<String, MySuggestion>();
        
        private LocalStartsWithOracle(List<MySuggestion> suggestions)
        {
            super();
            setSuggestions(suggestions);
        }
        
        private void setSuggestions(List<MySuggestion> suggestions)
        {
            // clear empties the base oracle's index before every display string is added again;
            // the same strings become the default suggestions for an empty query.
            clear();
            
            List<String> defaultSuggestions = new ArrayList<String>();
            for (MySuggestion suggestion : suggestions)
            {
                String suggestionDisplayString = suggestion.getDisplayString();
                add(suggestionDisplayString);
                defaultSuggestions.add(suggestionDisplayString);
                _suggestionsByDisplayString.put(suggestion.getDisplayString(), suggestion);
            }
            
            setDefaultSuggestionsFromText(defaultSuggestions);
        }

        @Override
        public boolean isDisplayStringHTML()
        {
            return false;
        }

        @Override
        protected MultiWordSuggestion createSuggestion(String replacementString, String displayString)
        {
            // Looks the match up by replacementString to return the MySuggestion added under that
            // text, keeping its key, alternative text and custom widget.
            return _suggestionsByDisplayString.get(replacementString);
        }
    }
    
    /**
     * Case-insensitive substring filter over the list it was given, which for MySuggestOracle is
     * _currentSuggestions itself.
     */
    private static final class LocalContainsOracle extends SuggestOracle
    {
        private List<MySuggestion> _suggestions = new ArrayList<MySuggestion>();
        
        private LocalContainsOracle(List<MySuggestion> suggestions)
        {
            setSuggestions(suggestions);
        }
        
        private void setSuggestions(List<MySuggestion> suggestions)
        {
            _suggestions = suggestions;
        }
        
        @Override
        public void requestDefaultSuggestions(SuggestOracle.Request request, SuggestOracle.Callback callback)
        {
            requestSuggestions(request, callback);
        }

        @Override
        public void requestSuggestions(SuggestOracle.Request request, SuggestOracle.Callback callback)
        {
            // The query is trimmed and lower-cased; e.g. "  RE " matches "Red" and "Green". A null
            // or empty query matches every item.
            String text = request.getQuery();
            
            if (text == null)
            {
                text = "";
            }
            else
            {
                text = text.trim().toLowerCase();
            }
            
            List<MySuggestion> matchingSuggestions = new ArrayList<MySuggestion>();
            int textLength = text.length();
            for (MySuggestion suggestion : _suggestions)
            {
                // Each display string is lower-cased for the comparison only; the stored items
                // keep their case.
                if (textLength == 0 || suggestion.getDisplayString().toLowerCase().indexOf(text) != -1)
                {
                    matchingSuggestions.add(suggestion);
                }
            }
            
            // Matches are sorted by display text, not kept in item order.
            Collections.sort(matchingSuggestions);
            
            callback.onSuggestionsReady(request, new SuggestOracle.Response(matchingSuggestions));
        }
    }

    /**
     * Delays a starts-with lookup by the given time; each schedule call replaces the stored
     * request and callback and restarts the timer, so only the last request is answered.
     */
    private static final class LocalStartsWithOracleTimer extends Timer
    {
        private LocalStartsWithOracle _localOracle;
        private SuggestOracle.Request _request;
        private SuggestOracle.Callback _callback;

        private LocalStartsWithOracleTimer(List<MySuggestion> suggestions)
        {
            _localOracle = new LocalStartsWithOracle(suggestions);
        }
        
        private void setSuggestions(List<MySuggestion> suggestions)
        {
            _localOracle.setSuggestions(suggestions);
        }

        private void schedule(SuggestOracle.Request request, SuggestOracle.Callback callback, int delay)
        {
            _request = request;
            _callback = callback;
            
            schedule(delay);
        }

        @Override
        public void run()
        {
            // A null query is served as a default request.
            if (_request.getQuery() == null)
            {
                _localOracle.requestDefaultSuggestions(_request, _callback);
            }
            else
            {
                _localOracle.requestSuggestions(_request, _callback);
            }
        }
    }

    /**
     * Same deferral as the starts-with timer, run against the contains oracle.
     */
    private static final class LocalContainsOracleTimer extends Timer
    {
        private LocalContainsOracle _localOracle;
        private SuggestOracle.Request _request;
        private SuggestOracle.Callback _callback;

        private LocalContainsOracleTimer(List<MySuggestion> suggestions)
        {
            _localOracle = new LocalContainsOracle(suggestions);
        }
        
        private void setSuggestions(List<MySuggestion> suggestions)
        {
            _localOracle.setSuggestions(suggestions);
        }

        private void schedule(SuggestOracle.Request request, SuggestOracle.Callback callback, int delay)
        {
            _request = request;
            _callback = callback;
            schedule(delay);
        }

        @Override
        public void run()
        {
            if (_request.getQuery() == null)
            {
                _localOracle.requestDefaultSuggestions(_request, _callback);
            }
            else
            {
                _localOracle.requestSuggestions(_request, _callback);
            }
        }
    }

    /**
     * GWT's default list display with a scroll wrapper, its own popup, no animation, and ARIA
     * state kept in step on show, hide and keyboard moves.
     */
    private static final class MySuggestionDisplay extends com.google.gwt.user.client.ui.SuggestBox.DefaultSuggestionDisplay
    {
        private SuggestBox _suggestBox;
        
        private MySuggestionDisplay()
        {
            //  disable animation
            setAnimationEnabled(false);
            setPopupStyleName("SUGGEST_BOX_POPUP");
        }

        /**
         * Must run before the first show: showSuggestions reads _suggestBox, and the popup takes
         * its id from the box.
         */
        private void setSuggestBox(SuggestBox suggestBox)
        {
            _suggestBox = suggestBox;
            ((MySuggestBoxPopupPanel)getPopupPanel()).setSuggestBox(suggestBox);
        }
        
        @Override
        protected void showSuggestions(com.google.gwt.user.client.ui.SuggestBox suggestBox,
                Collection<? extends SuggestOracle.Suggestion> suggestions, boolean isDisplayStringHTML, boolean isAutoSelectEnabled,
                SuggestionCallback callback)
        {
            // The HTML flag comes from the box's CONTAINS_HTML property, replacing the value the
            // base widget passes in.
            super.showSuggestions(suggestBox, suggestions, _suggestBox.containsHTML(), isAutoSelectEnabled, callback);

            //  update a11y properties
            _suggestBox.getElement().setAttribute("aria-expanded", "true");
            // Points aria-owns at the popup id, which owns() later compares against.
            _suggestBox.getElement().setAttribute("aria-owns", getPopupPanel().getElement().getId());
            updateActiveDescendant();

            //  notify the popup stack that we're shown
            PopupPanel.notifyShown(getPopupPanel());
        }
        
        /**
         * After the base hides the popup, the box drops aria-owns and aria-activedescendant, so
         * owns() stops matching this popup.
         */
        @Override
        public void hideSuggestions()
        {
            super.hideSuggestions();
            
            //  update a11y properties
            Element e = _suggestBox.getElement();
            e.setAttribute("aria-expanded", "false");
            e.removeAttribute("aria-owns");
            e.removeAttribute("aria-activedescendant");
        }
        
        /**
         * Each keyboard move copies the newly highlighted item into aria-activedescendant.
         */
        @Override
        protected void moveSelectionDown()
        {
            super.moveSelectionDown();
            updateActiveDescendant();
        }
        
        @Override
        protected void moveSelectionUp()
        {
            super.moveSelectionUp();
            updateActiveDescendant();
        }
        
        private void updateActiveDescendant()
        {
            ((MySuggestBoxPopupPanel)getPopupPanel()).updateActiveDescendant();
        }

        /**
         * The ScrollPanel wrapper is what MySuggestBoxPopupPanel relies on when it casts
         * getWidget() to ScrollPanel.
         */
        @Override
        protected Widget decorateSuggestionList(Widget suggestionList)
        {
            com.google.gwt.user.client.ui.ScrollPanel scroll = new com.google.gwt.user.client.ui.ScrollPanel(suggestionList);
            scroll.setStyleName("SUGGEST_BOX_POPUP_SCROLL");
            return scroll;
        }
        
        @Override
        protected com.google.gwt.user.client.ui.PopupPanel createPopup()
        {
            return new MySuggestBoxPopupPanel();
        }
    }

    /**
     * Popup that closes on outside clicks, previews all native events so Escape closes it, sizes
     * and places itself against the anchor widget, and records when it closed.
     */
    private static final class MySuggestBoxPopupPanel extends com.google.gwt.user.client.ui.PopupPanel implements CloseHandler<com.google.gwt.user.client.ui.PopupPanel>
    {
        private SuggestBox _suggestBox;

        private MySuggestBoxPopupPanel()
        {
            // true, false: auto-hide on outside clicks, not modal.
            super(true, false);
            setPreviewingAllNativeEvents(true);
            addCloseHandler(this);
        }
        
        @Override
        protected void onPreviewNativeEvent(Event.NativePreviewEvent e)
        {
            // Escape is consumed so neither the page nor other handlers see it; all other events
            // get the default preview handling.
            if (e.getTypeInt() == Event.ONKEYDOWN && e.getNativeEvent().getKeyCode() == KeyCodes.KEY_ESCAPE)
            {
                e.getNativeEvent().preventDefault();
                e.getNativeEvent().stopPropagation();
                hide();
            }
            else
            {
                super.onPreviewNativeEvent(e);
            }
        }
        
        /**
         * Copies the menu's aria-activedescendant onto the box and scrolls that item into view, so
         * the visible list follows keyboard selection.
         */
        private void updateActiveDescendant()
        {
            // The casts rely on decorateSuggestionList; the inner widget is the menu that holds
            // the items.
            com.google.gwt.user.client.ui.ScrollPanel scroll = (com.google.gwt.user.client.ui.ScrollPanel)getWidget();
            Widget menuBar = scroll.getWidget();

            String activeDescendant = menuBar.getElement().getAttribute("aria-activedescendant");
            WidgetUtil.setAttribute(_suggestBox.getElement(), "aria-activedescendant", activeDescendant);

            if (activeDescendant != null)
            {
                Element td = WidgetUtil.findElement(menuBar.getElement(), activeDescendant);
                if (td != null)
                {
                    td.scrollIntoView();
                }
            }
        }

        private void setSuggestBox(SuggestBox suggestBox)
        {
            _suggestBox = suggestBox;
            
            // Popup id is the box id plus _POPUP, e.g. NAME_POPUP.
            getElement().setId(_suggestBox.getElement().getId() + "_POPUP");
        }

      /**
       * Ignores the callback and places the popup itself: width follows the anchor and the popup
       * goes below it unless there is too little room there and at least as much above.
       */
      @Override
      public void setPopupPositionAndShow(PositionCallback callback)
      {
          //  hide initially so we can set the height/width correctly (otherwise we
          //  can't obtain this component's current height/width [which is the size
          //  of the scrollPanel containing the suggestions])
          Widget popupRelativeTo = _suggestBox.getPopupRelativeTo();
          setVisible(false);
          show();

          // The popup width is the anchor width less this border, e.g. a 200 px anchor gives a 198
          // px popup.
          final int borderWidth = 2;

          //  set width to target component's width
          setWidth((popupRelativeTo.getOffsetWidth() - borderWidth) + "px");

          com.google.gwt.user.client.ui.ScrollPanel scroll = (com.google.gwt.user.client.ui.ScrollPanel)getWidget();
          Widget menuBar = scroll.getWidget();

          // Height the list would take unclipped, measured while the popup is shown but invisible.
          int idealMenuBarHeight = menuBar.getOffsetHeight();
          // Reserved at the bottom of the window when measuring the room below.
          final int windowTaskBarHeight = 25;

          // Room above is the anchor's absolute top, which assumes the page is not scrolled.
          int spaceAbove = popupRelativeTo.getAbsoluteTop();
          int spaceBelow = Window.getClientHeight() - popupRelativeTo.getAbsoluteTop() - popupRelativeTo.getOffsetHeight() - windowTaskBarHeight;

          // Example: window 800, anchor top 600 and height 30 give 800-600-30-25 = 145 px below
          // and 600 above; a 300 px list goes above at top 300 with height 300, while a 100 px
          // list goes below at top 630.
          if (spaceBelow < idealMenuBarHeight && spaceBelow <= spaceAbove)
          {
              //  show above combobox w/ height limited to spaceAbove
              int popupHeight = Math.min(idealMenuBarHeight, spaceAbove);

              //  set the scroll panel height [which will set this component's height too]
              scroll.setHeight(popupHeight + "px");

              //  set position
              setPopupPosition(popupRelativeTo.getAbsoluteLeft(), Math.max(popupRelativeTo.getAbsoluteTop() - popupHeight, 0));
          }
          else
          {
              //  show below combobox w/ height limited to spaceBelow
              int popupHeight = Math.min(idealMenuBarHeight, spaceBelow);

              //  set the scroll panel height [which will set this component's height too]
              scroll.setHeight(popupHeight + "px");

              // Below, the height is capped at the room below and a taller list scrolls inside the
              // ScrollPanel.
              setPopupPosition(popupRelativeTo.getAbsoluteLeft(), popupRelativeTo.getAbsoluteTop() + popupRelativeTo.getOffsetHeight());
          }

          //  set visible
          setVisible(true);
      }

        @Override
        public void onClose(CloseEvent<com.google.gwt.user.client.ui.PopupPanel> event)
        {
            // Feeds popupClosedRecently for every instance through the static field.
            s_lastPopupClosedAt = System.currentTimeMillis();
        }
    }

    /**
     * Alternative display that builds one clickable SuggestionPanel per suggestion, so items with
     * a custom component show that widget; it tracks the highlighted panel itself through the
     * ACTIVE style.
     */
    @SuppressWarnings("unused")
    private static final class MyAdvancedSuggestionDisplay extends SuggestionDisplay
    {
        private com.google.gwt.user.client.ui.PopupPanel _popup;
        private SuggestionPanel _current;
        private SuggestBox _parent;
        private com.google.gwt.user.client.ui.VerticalPanel _popupContent;
        private List<SuggestionPanel> _suggestionPanels = new ArrayList<SuggestionPanel>();

        /**
         * Builds the popup once: a vertical list of panels inside a styled ScrollPanel.
         */
        private MyAdvancedSuggestionDisplay()
        {
            _popupContent = new com.google.gwt.user.client.ui.VerticalPanel();
            
            _popup = new com.google.gwt.user.client.ui.PopupPanel();
            _popup.setStyleName("SUGGEST_BOX_POPUP");
            ScrollPanel scroll = new ScrollPanel(_popupContent);
            scroll.setStyleName("SUGGEST_BOX_POPUP_SCROLL");
            _popup.setWidget(scroll);
        }
        
        /**
         * Null when no panel is highlighted.
         */
        @Override
        protected SuggestOracle.Suggestion getCurrentSelection()
        {
            if (_current == null)
            {
                return null;
            }
            else
            {
                return _current.getSuggestion();
            }
        }

        /**
         * Hides the popup and clears the box's ARIA list state, the same as the default display
         * does.
         */
        @Override
        protected void hideSuggestions()
        {
            _popup.hide();
            
            //  update a11y properties
            Element e = _parent.getElement();
            e.setAttribute("aria-expanded", "false");
            e.removeAttribute("aria-owns");
            e.removeAttribute("aria-activedescendant");
        }

        @Override
        protected void moveSelectionDown()
        {
            if (_popup.isShowing() && !_suggestionPanels.isEmpty())
            {
                // Down with nothing highlighted picks the first panel; on the last panel it stays
                // put instead of wrapping.
                if (_current == null || _suggestionPanels.indexOf(_current) == -1)
                {
                    setActive(_suggestionPanels.get(0));
                }
                else
                {
                    int index = _suggestionPanels.indexOf(_current);
                    
                    if (index < _suggestionPanels.size() - 1)
                    {
                        setActive(_suggestionPanels.get(index + 1));
                    }
                }
            }
        }

        @Override
        protected void moveSelectionUp()
        {
            if (_popup.isShowing() && !_suggestionPanels.isEmpty())
            {
                // Up with nothing highlighted picks the last panel; on the first it stays put.
                if (_current == null || _suggestionPanels.indexOf(_current) == -1)
                {
                    setActive(_suggestionPanels.get(_suggestionPanels.size() - 1));
                }
                else
                {
                    int index = _suggestionPanels.indexOf(_current);
                    
                    if (index > 0)
                    {
                        setActive(_suggestionPanels.get(index - 1));
                    }
                }
            }
        }

        /**
         * Moves the ACTIVE style from the old panel to the new one; picking the current panel
         * again does nothing.
         */
        private void setActive(SuggestionPanel suggestionPanel)
        {
            if (_current != suggestionPanel)
            {
                if (_current != null)
                {
                    _current.removeStyleName("ACTIVE");
                }
                
                _current = suggestionPanel;
                _current.addStyleName("ACTIVE");
                
                updateActiveDescendant();
            }
        }

        @Override
        protected void showSuggestions(com.google.gwt.user.client.ui.SuggestBox suggestBox,
                Collection<? extends SuggestOracle.Suggestion> suggestions, boolean isDisplayStringHTML, boolean isAutoSelectEnabled,
                SuggestionCallback callback)
        {
            // Each show resets the highlight; the auto-hide partner moves to the new box so clicks
            // on the box do not close the popup.
            _current = null;
            
            if (_parent != suggestBox)
            {
                if (_parent != null)
                {
                    _popup.removeAutoHidePartner(_parent.getElement());
                }
                
                _parent = (SuggestBox)suggestBox;
                _popup.addAutoHidePartner(suggestBox.getElement());
            }

            //  maybe the popup was manually closed but we still need to
            //  (re-)add the partner
            _popup.addAutoHidePartner(suggestBox.getElement()); 

            if (suggestions == null || suggestions.isEmpty())
            {
                hideSuggestions();
            }
            else
            {
                // An attached popup is hidden first so its content and ARIA state are rebuilt from
                // the start.
                if (_popup.isAttached())
                {
                    hideSuggestions();
                }
            
                _popupContent.clear();
                _suggestionPanels.clear();
                
                for (SuggestOracle.Suggestion suggestion : suggestions)
                {
                    // Each suggestion is cast to MySuggestion, the type the oracles here produce.
                    SuggestionPanel suggestionPanel = new SuggestionPanel((MySuggestion)suggestion, callback);
                    _suggestionPanels.add(suggestionPanel);
                    _popupContent.add(suggestionPanel);
                }
                
                // With auto-select on, the first row starts highlighted; the list is known to be
                // non-empty here.
                if (isAutoSelectEnabled)
                {
                    setActive(_suggestionPanels.get(0));
                }
                
                // Placement uses GWT's showRelativeTo on the box, not the configured popup anchor.
                _popup.showRelativeTo(suggestBox);
                
                //  update a11y properties
                _parent.getElement().setAttribute("aria-expanded", "true");
                _parent.getElement().setAttribute("aria-owns", _popup.getElement().getId());
                updateActiveDescendant();

                //  notify the popup stack that we're shown
                PopupPanel.notifyShown(_popup);
            }
        }

        private void updateActiveDescendant()
        {
        }
    }

    /**
     * Focusable row for one suggestion showing its custom component, or a Label with its display
     * text; a click goes to the callback as a selection, which reaches the box's onSelection
     * through the base widget.
     */
    private static final class SuggestionPanel extends com.google.gwt.user.client.ui.FocusPanel implements ClickHandler
    {
        private MySuggestion _suggestion;
        private SuggestionCallback _callback;

        /**
         * The custom component is used as the row widget as it is, so it has to be an IsWidget.
         */
        private SuggestionPanel(MySuggestion suggestion, SuggestionCallback callback)
        {
            _suggestion = suggestion;
            _callback = callback;
            
            addClickHandler(this);
            
            IComponent custom = suggestion.getCustom();
            if (custom == null)
            {
                setWidget(new Label(suggestion.getDisplayString()));
            }
            else
            {
                setWidget((IsWidget)custom);
            }
        }
        
        private SuggestOracle.Suggestion getSuggestion()
        {
            return _suggestion;
        }

        /**
         * Selecting through the callback lets the base widget update the text and fire the
         * selection event.
         */
        @Override
        public void onClick(ClickEvent event)
        {
            _callback.onSuggestionSelected(_suggestion);
        }
    }
}
