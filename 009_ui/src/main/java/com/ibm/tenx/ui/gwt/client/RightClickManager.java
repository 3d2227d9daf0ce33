package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.IComponent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class manages {@link ContextMenuEvent} registrations for various components.
 */

class RightClickManager implements AttachEvent.Handler
{
  /**
   * Single shared instance that keeps, per component id, at most one context-menu registration.
   */
  private static final RightClickManager s_instance = new RightClickManager();
  private Map<String, HandlerRegistration> _registrationsByComponentId;
  private Set<String> _detachedComponentIds;

  private RightClickManager()
  {
    _registrationsByComponentId = new HashMap<String, HandlerRegistration>();
    _detachedComponentIds = new HashSet<String>();
  }

  static RightClickManager getInstance()
  {
    return s_instance;
  }

  void setRightClickEnabled(IComponent c, boolean enabled)
  {
    // Start by disabling any existing right-click
    disableRightClick(c);

    if (enabled)
    {
      RightClickListener rightClickListener = new RightClickListener(c);
      Widget w = null;
      // A tree node is not itself a widget, so its handler goes on the widget it exposes.
      if (c instanceof TreeNode)
      {
        w = ((TreeNode)c).getWidget();
      }
      else if (c instanceof Widget)
      {
        w = (Widget)c;
      }

      if (w == null)
      {
        WidgetUtil.debug("Can't enable right-click on " + c + " because it's not a widget!");
        return;
      }
      HandlerRegistration registration = w.addDomHandler(rightClickListener, ContextMenuEvent.getType());
      _registrationsByComponentId.put(c.getID(), registration);
      // The attach handler is added every time right-click is enabled. On detach, the handler is
      // removed and added again when the component is reattached.
      w.addAttachHandler(this);
    }
  }

  void disableRightClick(IComponent c)
  {
    _detachedComponentIds.remove(c.getID());
    HandlerRegistration registration = _registrationsByComponentId.get(c.getID());
    if (registration != null)
    {
      registration.removeHandler();
      _registrationsByComponentId.remove(c.getID());
    }
  }

  // Removes the registration of a component once it has been detached, and restores it on reattach.
  @Override
  public void onAttachOrDetach(AttachEvent e)
  {
    // The handler is removed along with the map entry, and the component id is remembered.
    if (!e.isAttached() && e.getSource() instanceof IComponent)
    {
      HandlerRegistration registration = _registrationsByComponentId.remove(((IComponent)e.getSource()).getID());
      if (registration != null)
      {
        registration.removeHandler();
        _detachedComponentIds.add(((IComponent)e.getSource()).getID());
      }
    }
    else if (e.isAttached() && e.getSource() instanceof IComponent && e.getSource() instanceof Widget
      && _detachedComponentIds.remove(((IComponent)e.getSource()).getID()))
    {
      IComponent c = (IComponent)e.getSource();
      _registrationsByComponentId.put(c.getID(), ((Widget)c).addDomHandler(new RightClickListener(c), ContextMenuEvent.getType()));
    }
  }

  private static final class RightClickListener implements ContextMenuHandler
  {
    private IComponent _parent;

    private RightClickListener(IComponent parent)
    {
      _parent = parent;
    }

    @Override
    public void onContextMenu(ContextMenuEvent e)
    {
      e.preventDefault(); // prevents the browser's own context menu
      // Stopping propagation keeps an enclosing component that also has right-click enabled from
      // firing a second time for the same click.
      e.stopPropagation();

      NativeEvent ne = e.getNativeEvent();
      WidgetUtil.fireRightButtonClicked(_parent, ne.getClientX(), ne.getClientY());
    }
  }
}
