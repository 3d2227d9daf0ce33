package com.ibm.tenx.ui;

import com.ibm.tenx.ui.event.EventListener;
import com.ibm.tenx.ui.event.ScrollEvent;
import com.ibm.tenx.ui.event.ScrollListener;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.EffectTechnique;
import com.ibm.tenx.ui.misc.EffectType;

/**
 * A container that will fire an event when the user scrolls down the list. The content is a
 * vertical panel. Set a scroll percentage to fire the event; the default value is 90. Suppose it is
 * set to 90, then when the user scrolls down 90% of the list the scroll listeners are notified. The
 * default delay between scroll events is 500 milliseconds.
 */
public class InfiniteScrollPanel extends ScrollPanel
{
  VerticalPanel _content = new VerticalPanel();

  public InfiniteScrollPanel()
  {
    super.setContent(_content);
    setScrollPercentageToFireEvent(90);
    setDelayBetweenScrollEvents(500);
  }

  public void setScrollPercentageToFireEvent(int percentage)
  {
    // Both ends are inclusive: 0 and 100 are accepted, and anything else throws without changing
    // the current value.
    if (percentage >= 0 && percentage <= 100)
    {
      set(Property.SCROLL_PERCENTAGE, percentage);
    }
    else
    {
      throw new IllegalArgumentException("Provide a percentage value that is between 0 and 100.");
    }
  }

  /**
   * The value is passed through unchecked; zero or negative delays are not rejected here.
   */
  public void setDelayBetweenScrollEvents(int milliseconds)
  {
    set(Property.DELAY, milliseconds);
  }

  public void setInfiniteScrollEnabled(boolean enable)
  {
    set(Property.ENABLED, enable);
  }

  @Override
  public void fireEvent(ComponentEvent e)
  {
    switch (e.getType())
    {
      // Scroll-height events go only to the listeners registered for that type; every other event
      // falls through to the superclass.
      case SCROLL_HEIGHT_REACHED:
        fireScrollHeightReached();
        break;
      default:
        super.fireEvent(e);
    }
  }

  public void fireScrollHeightReached()
  {
    // The event object is created only when at least one listener exists.
    if (hasListeners(EventType.SCROLL_HEIGHT_REACHED))
    {
      ScrollEvent e = new ScrollEvent(this);
      for (EventListener l : getListeners(EventType.SCROLL_HEIGHT_REACHED))
      {
        ((ScrollListener) l).onScrollHeightReached(e);
      }
    }
  }

  /**
   * Children go into the inner vertical panel, never into the scroll panel itself, which is why
   * setContent is refused.
   */
  @Override
  public void add(Component c, int index)
  {
    _content.add(c, index);
  }

  @Override
  public void remove(Component c)
  {
    _content.remove(c);
  }

  @Override
  protected ComponentType getType()
  {
    return ComponentType.INFINITE_SCROLL_PANEL;
  }

  /**
   * The default content is a VerticalPanel.
   */
  @Override
  public void setContent(Component content)
  {
    throw new UnsupportedOperationException(
        "The default content is a VerticalPanel. Use the add/remove" + " methods to modify the InfiniteScrollPanel's content.");
  }

  /**
   * Get the content of the infinite scroll panel. The default content is a VerticalPanel.
   */
  @Override
  public VerticalPanel getContent()
  {
    return _content;
  }

  /**
   * The infinite scroll panel does not support a remove animation.
   */
  @Override
  public void remove(Component c, EffectType effectType)
  {
    // Animated removal is refused, so only the plain remove(Component) works on this panel.
    throw new UnsupportedOperationException(
        "This functionality is not supported for InfiniteScrollPanels");
  }

  /**
   * The infinite scroll panel does not support a remove animation.
   */
  @Override
  public void remove(Component c, EffectType effectType, EffectTechnique technique)
  {
    throw new UnsupportedOperationException(
        "This functionality is not supported for InfiniteScrollPanels");
  }

  public void addScrollListener(ScrollListener l)
  {
    addListener(EventType.SCROLL_HEIGHT_REACHED, l);
  }

  public void removeScrollListener(ScrollListener l)
  {
    removeListener(EventType.SCROLL_HEIGHT_REACHED, l);
  }
}
