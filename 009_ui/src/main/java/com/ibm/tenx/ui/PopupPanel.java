package com.ibm.tenx.ui;

import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code PopupPanel} is a panel with a single content component, set via {@link #setContent(Component)}. When made visible
 * without a parent it is added to the page; when closed it is hidden and its {@link WindowListener}s are notified.
 */
public class PopupPanel extends Panel
{
  private List<WindowListener> _listeners = new ArrayList<>();
  private boolean _forMouseover;

  public PopupPanel()
  {
    this(null);
  }

  /**
   * Creates a popup panel with the given content, if not {@code null}.
   */
  public PopupPanel(Component content)
  {
    addStyle(PopupPanel.class.getSimpleName());

    if (content != null)
    {
      setContent(content);
    }
  }

  @Override
  protected ComponentType getType()
  {
    return ComponentType.POPUP_PANEL;
  }

  /**
   * Sets the content of this panel, replacing all previously added content.
   */
  public void setContent(Component content)
  {
    removeAll();
    // super.add is used because this class's add(Component, int) always throws.
    super.add(content, -1);
  }

  /**
   * If this {@code PopupPanel} has no parent when made visible, it is added to the page.
   */
  @Override
  public void setVisible(boolean visible)
  {
    super.setVisible(visible);
    // Visibility is set first; only a visible popup without a parent is attached to the page.
    if (getParent() == null && visible)
    {
      show();
    }
  }

  /**
   * Adds this {@code PopupPanel} to the Page.
   */
  private void show()
  {
    // Assumes the popup is already tied to a page; a null page makes this throw.
    Page page = getPage();
    page.add(this);
  }

  /**
   * Hides the popup when it was closed on the client; other events are handled as usual.
   */
  @Override
  public void fireEvent(ComponentEvent e)
  {
    switch (e.getType())
    {
      case POPUP_CLOSED:
        hide();
        break;
      default:
        super.fireEvent(e);
    }
  }

  /**
   * If the parent of this popup panel is a {@link Page}, the panel is removed from it. If not, the visibility is set to
   * {@code false}. The {@link WindowListener#windowClosed(WindowEvent)} event is always sent.
   */
  public void hide()
  {
    if (getParent() instanceof Page)
    {
      removeFromParent();
    }
    else
    {
      setVisible(false);
    }
    // Listeners are notified on every hide, even if the popup was already hidden.
    fireWindowClosed();
  }

  public void addListener(WindowListener l)
  {
    // Listeners are added only once; registering the same one again does nothing.
    if (!_listeners.contains(l))
    {
      _listeners.add(l);
    }
  }

  public void removeListener(WindowListener l)
  {
    _listeners.remove(l);
  }

  protected List<WindowListener> getListeners()
  {
    return _listeners;
  }

  protected void fireWindowClosed()
  {
    WindowEvent e = new WindowEvent(this);
    for (WindowListener l : new ArrayList<>(_listeners))
    {
      l.windowClosed(e);
    }
  }

  @Override
  public void add(Component c, int index)
  {
    throw new UnsupportedOperationException("PopupPanel content should be added to the PopupPanel via setContent!");
  }

  /**
   * Displays the popup relative to the specified component by setting the {@link Property#RELATIVE_TO} property and making the
   * popup visible.
   * 
   * @param c The component the popup should appear relative to.
   */
  public void showRelativeTo(Component c)
  {
    set(Property.RELATIVE_TO, c.getId());
    setVisible(true);
  }

  void setForMouseover(boolean forMouseover)
  {
    _forMouseover = forMouseover;
  }

  @Override
  public ComponentValues toValues()
  {
    // take focus unless a focus command is already queued or the popup is shown on mouseover
    if (!Page.currentPage().isFocusCommandQueued() && !_forMouseover)
    {
      focus();
    }
    return super.toValues();
  }
}
