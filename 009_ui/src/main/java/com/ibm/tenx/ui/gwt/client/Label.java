/*
 * Renders label text from a saved original string plus the CONTAINS_HTML, INTERPRET_NEWLINES,
 * STRONG and TEXT_DIRECTION flags, rebuilding the content through updateText whenever one of them
 * changes. When the FOR property requires a different tag, the label builds a copy of itself on
 * the other element and swaps it into the widget tree. From then on, set, put and remove on the
 * old instance are forwarded to that copy. Clicks, Enter or Space key-downs and touches all end in
 * either the LabelListener or an action-performed event, gated by the enabled flags.
 * updateTabIndex is rerun whenever something that makes the label interactive changes.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.HasEnabled;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Text component rendered as a span, or as a label element when it is bound
 * to another component through the 'for' property.
 */
class Label extends MyLabel
  implements IComponent, ClickHandler, Focusable, HasEnabled, TouchSource, HasDragText
{
  
  private EventSupport _eventSupport = new EventSupport();
  /**
   * True when the original text is already HTML, so updateText writes it without escaping.
   */
  private boolean _originalTextContainsHtml;
  private boolean _interpretNewlines;
  private HasDirection.Direction _direction;
  private Value _layoutData;
  private boolean _enabled = true;
  private boolean _ignoreOnClick;
  private TouchSupport _touchSupport;
  /**
   * Id of the component this label points at, or null when the label is a plain span.
   */
  private String _forId;
  /**
   * Set once this instance has been swapped out of the tree; every later set, put or remove is
   * forwarded here instead.
   */
  private Label _replacedWith;
  private LabelListener _listener;
  /**
   * Tri-state: null means never set, and only an explicit true moves the tab index to
   * programmatic-only focus.
   */
  private Boolean _receiveProgrammaticFocusOnly;
  /**
   * Tri-state like _receiveProgrammaticFocusOnly: only an explicit false restricts focus.
   */
  private Boolean _focusEnabled;
  /**
   * Records whether focus and blur are currently sunk, so updateTabIndex sinks or unsinks them
   * only on a change of state.
   */
  private boolean _focusEventsSunk;
  private boolean _hasFocus;
  private boolean _hasMouseoverPanel;
  /**
   * Created on the first addKeyDownHandler call; every key-down is passed to these handlers.
   */
  private List<PopupPanelManager.MouseOverListener> _keyDownHandlers;
  private boolean _isStrong;
  /**
   * Text exactly as last given to setText, before escaping, newline conversion or wrapping;
   * updateText always starts from this value.
   */
  private String _originalText;
  /**
   * Value of the ALTERNATIVE_TEXT property, returned by getDragText.
   */
  private String _dragText;

  Label(ComponentValues values)
  {
    //choose a label element when 'for' is set, otherwise a span
    super(createElement(values));
    _originalTextContainsHtml = values.getBoolean(Property.CONTAINS_HTML);
    _interpretNewlines = values.getBoolean(Property.INTERPRET_NEWLINES);
    _layoutData = values.getValue(Property.LAYOUT_DATA);
    
    _touchSupport = new TouchSupport(this);
  }
  
  /**
   * Builds a plain span with all rendering flags at their defaults, so setText ends in the
   * plain-text path of updateText.
   */
  Label(String text)
  {
    super(Document.get().createSpanElement());
    setText(text);
  }
  
  Label(Label copyFrom)
  {
    this(copyFrom, null);
  }
  
  /**
   * Clones copyFrom onto a new element, a label element when forId is given and a span otherwise.
   * Event flags, text state, layout data, rendered HTML, style, class and visibility are carried
   * over. The listener, focus settings and key-down handlers are not.
   */
  Label(Label copyFrom, String forId)
  {
    super(createElement(forId));
    _forId = forId;
    _touchSupport = new TouchSupport(this);

    _eventSupport.copyEnabledEvents(copyFrom._eventSupport);
    _originalTextContainsHtml = copyFrom._originalTextContainsHtml;
    _originalText = copyFrom._originalText;
    _interpretNewlines = copyFrom._interpretNewlines;
    _isStrong = copyFrom._isStrong;
    _direction = copyFrom._direction;
    _enabled = copyFrom._enabled;
    
    _layoutData = copyFrom._layoutData;

    setDirectionEstimator(copyFrom.getDirectionEstimator());
    setLayoutData(_layoutData);
    
    // Copies the rendered HTML directly instead of calling updateText, so the new element shows
    // exactly what the old one showed.
    getElement().setInnerHTML(copyFrom.getElement().getInnerHTML());
    
    // copyAttribute skips blank values, so an empty style or class on the source does not create
    // an empty attribute here.
    copyAttribute(copyFrom, "style");
    copyAttribute(copyFrom, "class");
    
    if (!copyFrom.isVisible())
      setVisible(false);
    
    // The copied event flags alone attach no handler, so the click handler is added again when
    // actions are enabled.
    if (_eventSupport.isEnabled(EventType.ACTION_PERFORMED))
      addClickHandler(this);
    
    if (_forId != null)
    {
      // The copy resolves its own 'for' target in a deferred pass, after the current browser event
      // has finished.
      Scheduler.get().scheduleDeferred(new UpdateForCommand(this));
    }
  }
    
  /**
   * Resolves one of three cases. With no target and a label element, the label swaps itself for a
   * span copy; with no target and a span, it drops any 'for' attribute. With a target and a label
   * element, it sets 'for'. With a target and a span, it swaps itself for a label-element copy,
   * and that copy runs this method again after a deferral. Example: a span whose _forId is "x" is
   * replaced; the copy then finds component "x" under its parent and points 'for' at it.
   */
  private void updateFor()
  {
    if (_forId == null)
    {
      if (getElement().getTagName().equalsIgnoreCase("label"))
      {
        _replacedWith = new Label(this);
        WidgetUtil.replace(this, _replacedWith);
      }
      else
        getElement().removeAttribute("for");
    }
    else if (getElement().getTagName().equalsIgnoreCase("label"))
    {
      // The target is looked up from this label's parent, so the label must be attached when this
      // runs.
      IComponent c = WidgetUtil.findComponent(getParent(), _forId);
      if (c != null)
      {
        if (!(c instanceof Focusable))
        {
          //if the component we want to point to is not a focusable component
          //then search through the hierarchy for focusable children. if there
          //is exactly one focusable child, use that child instead
          List<IComponent> children = c.getComponents(true);
          if (children != null)
          {
            List<Focusable> focusableChildren = new ArrayList<Focusable>();
            for (IComponent child : children)
            {
              if (child instanceof Focusable)
                focusableChildren.add((Focusable)child);
            }
            
            if (focusableChildren.size() == 1)
            {
              c = (IComponent)focusableChildren.get(0);
            }
          }
        }
        
        if (c != null && c instanceof Focusable)
        {
          Element focusableElement = ((Focusable)c).getFocusableElement();
          // 'for' is set to the id of the focusable element, which can differ from _forId when the
          // target is a container with a single focusable child.
          getElement().setAttribute("for", focusableElement.getId());
        }     
      }
    }
    else
    {
      _replacedWith = new Label(this, _forId);
      WidgetUtil.replace(this, _replacedWith);
    }
  }
  
  private static Element createElement(ComponentValues values)
  {
    return createElement(values.getString(Property.FOR));
  }
  
  /**
   * The tag follows from whether a 'for' target is given: a label element only when forId is
   * non-null.
   */
  private static Element createElement(String forId)
  {
    if (forId == null)
      return Document.get().createSpanElement();
    else
      return Document.get().createLabelElement();
  }
  
  private void copyAttribute(Label copyFrom, String attribute)
  {
    String value = copyFrom.getElement().getAttribute(attribute);
    if (value != null && value.trim().length() > 0)
    {
      getElement().setAttribute(attribute, value);
    }
  }
  
  @Override
  public void set(Property property, Value value)
  {
    // After a swap, the replacement owns all state, so every property update goes there.
    if (_replacedWith != null)
    {
      _replacedWith.set(property, value);
      return;
    }
    
    if (property == Property.ALTERNATIVE_TEXT)
    {
      _dragText = ValueUtil.getString(value);
    }
    else if (property == Property.CONTAINS_HTML)
    {
      // Every text flag re-renders only when its value actually changes, to avoid rewriting the
      // DOM needlessly.
      if (_originalTextContainsHtml != ValueUtil.getBoolean(value))
      {
        _originalTextContainsHtml = ValueUtil.getBoolean(value);
        updateText();
      }
    }
    else if (property == Property.FOR)
    {
      String forId = ValueUtil.getString(value);
      if (!WidgetUtil.equals(forId, _forId))
      {
        _forId = forId;
        
        // Clearing the target needs no lookup, so it runs at once; setting one is deferred until
        // the target can be found.
        if (_forId == null)
          updateFor();
        else
          Scheduler.get().scheduleDeferred(new UpdateForCommand(this));
      }
    }
    else if (property == Property.INTERPRET_NEWLINES)
    {
      if (_interpretNewlines != ValueUtil.getBoolean(value))
      {
        _interpretNewlines = ValueUtil.getBoolean(value);
        updateText();
      }
    }
    else if (property == Property.STRONG)
    {
      if (_isStrong != ValueUtil.getBoolean(value))
      {
        _isStrong = ValueUtil.getBoolean(value);
        updateText();
      }
    }
    else if (property == Property.TEXT_DIRECTION)
    {
      HasDirection.Direction direction = WidgetUtil.parseTextDirection(value);
      // Skips the update when no direction was ever stored and the new one is DEFAULT, so a
      // DEFAULT value never moves the label onto the direction-aware path. It also skips an
      // unchanged direction.
      if ((_direction != null || direction != HasDirection.Direction.DEFAULT) && direction != _direction)
      {
        _direction = direction;
        String text = getText();
        // Re-renders only when there is text; the stored direction is picked up on the next
        // setText otherwise.
        if (text != null && text.length() > 0)
        {
          updateText();
        }
      }
    }
    else
    {
      // Every other property goes to WidgetUtil. LAYOUT_DATA is also kept so copies can reapply
      // it, and MOUSEOVER_PANEL makes the label interactive, which changes its tab index.
      if (property == Property.LAYOUT_DATA)
        _layoutData = value;
      else if (property == Property.MOUSEOVER_PANEL)
      {
        _hasMouseoverPanel = value != null;
        updateTabIndex();
      }
      WidgetUtil.set(this, property, value);
    }
  }
  
  public void setText(String text)
  {
    //if we're setting the text, save the original text value so
    //we can check for updates in the updateText method. necessary
    //because updateText converts the text to html if it contains newlines
    if (!WidgetUtil.equals(_originalText, text))
    {
      _originalText = text;
      updateText();
    }
  }
  
  /**
   * Uses HTML output when any of the HTML, newline or strong flags is on, escaping first unless
   * the text is already HTML. Example: "a<b\nc" with only INTERPRET_NEWLINES on becomes
   * "a&lt;b<br/>c". Otherwise the text goes through the direction-aware setText when a direction
   * is stored, or the plain setText.
   */
  public void updateText()
  {
    String text = _originalText;
    
    if (_originalTextContainsHtml || _interpretNewlines || _isStrong)
    {
      // On the HTML path a null text is rendered as empty content, which a strong wrapper turns
      // into an empty strong element.
      if (text == null)
        text = "";
      else
      {
        if (!_originalTextContainsHtml)
          text = SafeHtmlUtils.htmlEscape(text);
        if (_interpretNewlines)
          text = text.replaceAll("\n", "<br/>");
      }
      
      if (_isStrong)
      {
        getElement().setInnerHTML("<strong>" + text + "</strong>");
      }
      else
        getElement().setInnerHTML(text);
    }
    else if (_direction != null)
    {
      setText(text, _direction);
    }
    else
    {
      super.setText(text);
    }
  }
  
  public List<IComponent> getComponents()
  {
    // A label has no child components; callers such as updateFor treat the null result as none.
    return null;
  }
  
  public List<IComponent> getComponents(boolean recursive)
  {
    return null;
  }
  
  public void add(IComponent component, int index)
  {
    throw new UnsupportedOperationException();
  }
  
  public void remove(String id)
  {
    throw new UnsupportedOperationException();
  }
  
  public String getID()
  {
    return getElement().getId();
  }
      
  public void onClick(ClickEvent e)
  {
    // A listener replaces the default behaviour completely, so no action event is fired while one
    // is set.
    if (_listener != null)
      _listener.onLabelClick(e);
    else
      fireActionPerformed();  
  }
    
  private void fireActionPerformed()
  {
    // Fires only when the label is enabled, clicks are not being ignored and the action event is
    // switched on.
    if (isEnabled() && !_ignoreOnClick && isEnabled(EventType.ACTION_PERFORMED))
      WidgetUtil.fireActionPerformed(this);
  }

  @Override
  public void add(Property property, int index, Value value)
  {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public void remove(Property property, int index)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void update(Property property, int index, Value value)
  {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public void setEventEnabled(EventType eventType, boolean enabled)
  {
    // The first enabling of actions wires click, touch and key events; the handlersAdded check
    // stops a second enabling from adding them again.
    if (eventType == EventType.ACTION_PERFORMED && enabled && !_eventSupport.handlersAdded(EventType.ACTION_PERFORMED))
    {
      addClickHandler(this);
      // support touch events
      addTouchStartHandler(_touchSupport);
      addTouchMoveHandler(_touchSupport);
      addTouchEndHandler(_touchSupport);
      
      sinkEvents(Event.KEYEVENTS);
    }
    
    _eventSupport.setEventEnabled(eventType, enabled);
    // The action flag decides whether the label is focusable, so the tab index is recomputed after
    // every change.
    updateTabIndex();
  }

  @Override
  public boolean isEnabled(EventType eventType)
  {
    return _eventSupport.isEnabled(eventType);
  }
  
  @Override
  public void put(Property property, String key, Value value)
  {
    if (_replacedWith != null)
      _replacedWith.put(property, key, value);
    else
      WidgetUtil.put(this, property, key, value);
  }

  @Override
  public void remove(Property property, String key)
  {
    if (_replacedWith != null)
      _replacedWith.remove(property, key);
    else
      WidgetUtil.remove(this, property, key);
  }
  
  @Override
  public boolean isEnabled()
  {
    return _enabled;
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    //in the case of label we dont actually do anything to the dom here
    //so the element remains clickable
    _enabled = enabled;
  }
  
  @Override
  public boolean hasFocus()
  {
    return _hasFocus;
  }
  
  @Override
  public void setFocus()
  {
    getElement().focus();
  }
  
  @Override
  public void removeFocus()
  {
    getElement().blur();
  }
  
  @Override
  public boolean canReceiveFocusRightNow()
  {
    // Only labels with actions enabled take focus; the further checks are left to WidgetUtil.
    return isEnabled(EventType.ACTION_PERFORMED) && WidgetUtil.canReceiveFocusRightNow(this);
  }

  @Override
  public void setFocusEnabled(boolean enabled)
  {
    _focusEnabled = enabled;
    updateTabIndex();
  }
  
  void setReceiveProgrammaticFocusOnly(boolean receiveProgrammaticFocusOnly)
  {
    _receiveProgrammaticFocusOnly = receiveProgrammaticFocusOnly;
    updateTabIndex();
  }
  
  /**
   * Sets the tabindex attribute and sinks focus and blur events while the
   * label is interactive; otherwise removes the tabindex and unsinks them.
   */
  private void updateTabIndex()
  {
    // Example: an enabled label with actions on and _focusEnabled set to false gets "-2". A label
    // with nothing interactive keeps null, and that null is passed to WidgetUtil.setAttribute at
    // the end.
    String tabIndex = null;
    if (isEnabled() && (isEnabled(EventType.ACTION_PERFORMED) || _listener != null || _hasMouseoverPanel))
    {
      if ((_focusEnabled != null && !_focusEnabled) || (_receiveProgrammaticFocusOnly != null && _receiveProgrammaticFocusOnly))
      {
        //can only receive focus programmatically, but do support keyboard and mouse events
        tabIndex = "-2";
      }
      else
      {
        //can receive focus normally 
        tabIndex = "0";
      }
      
      if (!_focusEventsSunk)
      {
        sinkEvents(Event.ONFOCUS | Event.ONBLUR);
        _focusEventsSunk = true;
      }
    }
    else if (_focusEventsSunk)
    {
      unsinkEvents(Event.ONFOCUS | Event.ONBLUR);
      _focusEventsSunk = false;
    }
    
    WidgetUtil.setAttribute(this, "tabindex", tabIndex);
  }
  
  @Override
  public void onBrowserEvent(Event e)
  {
    // Enter and Space act as a click (or go to the listener as a key-down). Every key-down, these
    // two included, is also passed to the registered key-down handlers. _hasFocus is updated
    // before focus or blur is reported.
    switch (e.getTypeInt())
    {
    case Event.ONKEYDOWN:
      switch (e.getKeyCode())
      {
      case KeyCodes.KEY_ENTER:
      case KeyCodes.KEY_SPACE:
        if (_listener != null)
          _listener.onLabelKeyDown(e.getKeyCode());
        else
          onClick(null);
        break;
      }
      if (_keyDownHandlers != null)
      {
        for (PopupPanelManager.MouseOverListener handler : _keyDownHandlers)
          handler.onKeyDown(e.getKeyCode());
      }
      break;
    case Event.ONFOCUS:
      _hasFocus = true;
      if (_listener != null)
        _listener.onLabelFocus();
      else
        WidgetUtil.onFocus(this);
      break;
    case Event.ONBLUR:
      _hasFocus = false;
      if (_listener != null)
        _listener.onLabelBlur();
      else
        WidgetUtil.onBlur(this);
      break;
    }
    
    // The base class still sees every event, so the registered click and touch handlers run after
    // the cases above.
    super.onBrowserEvent(e);
  }
  
  @Override
  public Element getFocusableElement()
  {
    return getElement();
  }
  
  @Override
  public void setIgnoreClick(boolean ignoreClick)
  {
    _ignoreOnClick = ignoreClick;
  }
  
  @Override
  public void onTouched()
  {
    // there will be no touch handlers if this label is not enabled
    // but, just in case an Enabled setting is not handled correctly...
    if (isEnabled() && isEnabled(EventType.ACTION_PERFORMED))
      WidgetUtil.fireActionPerformed(this);
  }
  
  /**
   * Accepts exactly one non-null listener; a second call or a null argument throws. A listener
   * makes the label interactive, so click and key events are wired and the tab index is
   * recomputed.
   */
  void setListener(LabelListener l)
  {
    if (_listener == null && l != null)
    {
      _listener = l;
      addClickHandler(this);
      sinkEvents(Event.KEYEVENTS);
      updateTabIndex();
    }
    else
      throw new RuntimeException();
  }
  
  /**
   * Key events stay sunk after a handler is removed, and the list is kept even when it becomes
   * empty.
   */
  HandlerRegistration addKeyDownHandler(final PopupPanelManager.MouseOverListener handler)
  {
    if (_keyDownHandlers == null)
      _keyDownHandlers = new ArrayList<PopupPanelManager.MouseOverListener>();
    
    _keyDownHandlers.add(handler);
    
    sinkEvents(Event.KEYEVENTS);
    return new HandlerRegistration()
    {
      public void removeHandler()
      {
        _keyDownHandlers.remove(handler);
      }
    };
  }
  
  /**
   * Deferred command that runs updateFor on the label it was created for.
   */
  private static final class UpdateForCommand implements Scheduler.ScheduledCommand
  {
    private Label _label;

    private UpdateForCommand(Label label)
    {
      _label = label;  
    }

    @Override
    public void execute()
    {
      _label.updateFor();
    }
  }

  @Override
  public String getDragText()
  {
    return _dragText;
  }
}
