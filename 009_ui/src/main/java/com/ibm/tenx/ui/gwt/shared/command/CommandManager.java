/*
 * Keeps one shared queue of component commands and runs them in the browser, dispatching each by
 * its type. Callers queue commands, then execute drains the list batch by batch. Focus is deferred
 * through the scheduler, scrolling and property changes act on the target, script commands inject
 * code into the top window, and popup and fire-event commands go to list boxes and JavaScript
 * events. Every other command goes to the target if it is a CommandHandler, else to the page.
 * getTarget chooses the target, preferring a component found by the command's id.
 */
package com.ibm.tenx.ui.gwt.shared.command;

import com.google.gwt.core.client.ScriptInjector;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.UIObject;
import com.ibm.tenx.ui.gwt.client.Focusable;
import com.ibm.tenx.ui.gwt.client.ListBox;
import com.ibm.tenx.ui.gwt.client.Page;
import com.ibm.tenx.ui.gwt.client.WidgetUtil;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommandManager
{
  private final static CommandManager s_instance = new CommandManager();
  
  private static final Logger s_log = Logger.getLogger(CommandManager.class.getName());

  /**
   * Replaced by a fresh list on each drain, so commands queued while a batch runs land in the next
   * batch instead of the list being iterated.
   */
  private List<ComponentCommand> _commands = new ArrayList<ComponentCommand>();
  
  private CommandManager() { }
  
  public static CommandManager getInstance()
  {
    return s_instance;
  }
  
  public synchronized void queue(ComponentCommand cmd)
  {
    _commands.add(cmd);
  }
  
  /**
   * Checks only commands not yet drained; a focus command already taken by execute is not counted.
   */
  public synchronized boolean focusCommandQueued()
  {
    for(ComponentCommand cmd : _commands)
    {
      if(cmd instanceof FocusCommand)
      {
        return true;
      }
    }
    
    return false;
  }

  /**
   * Browser side: drains the queue in order. Commands queued while draining run in the same call.
   * A failing command is logged and the rest still run.
   */
  public void execute()
  {
    while (true)
    {
      List<ComponentCommand> commands;
      synchronized (this)
      {
        if (_commands.isEmpty())
        {
          return;
        }
        // The swap happens under the lock and the batch runs outside it, so commands that queue
        // further commands neither block on the lock nor modify the list being iterated.
        commands = _commands;
        _commands = new ArrayList<ComponentCommand>();
      }

      for (ComponentCommand cmd : commands)
      {
        try
        {
          execute(cmd);
        }
        catch (Throwable t)
        {
          s_log.log(Level.SEVERE, "Unable to execute " + cmd, t);
        }
      }
    }
  }

  private void execute(ComponentCommand cmd) throws CommandException
  {
    // The target may be null: focus, popup and fire-event then do nothing, and scroll falls back
    // to the window.
    IComponent c = getTarget(cmd);

    if (cmd instanceof FocusCommand)
    {
      if (c instanceof Focusable)
      {
        // deferred, so the focus lands after the browser has laid out this response's changes
        Scheduler.get().scheduleDeferred(new SetFocus((Focusable)c));
      }
    }
    else if (cmd instanceof ScrollCommand)
    {
      scroll(c, (ScrollCommand)cmd);
    }
    else if (cmd instanceof SetPropertyCommand)
    {
      SetPropertyCommand setCmd = (SetPropertyCommand)cmd;
      Property property = setCmd.getProperty();
      Value value = setCmd.getValue(property);
      // A positive delay, cast to int milliseconds, sets the value later through a timer, even for
      // a null target, whose timer then does nothing; zero or less applies it now.
      if (setCmd.getDelay() > 0)
      {
        new SetProperty(c, property, value).schedule((int)setCmd.getDelay());
      }
      else if (c != null)
      {
        c.set(property, value);
      }
    }
    else if (cmd instanceof ExecuteJavaScriptCommand)
    {
      ExecuteJavaScriptCommand jsCmd = (ExecuteJavaScriptCommand)cmd;
      // An inline script takes precedence over a URL when both are set; with neither, nothing is
      // injected.
      if (jsCmd.getScript() != null)
      {
        ScriptInjector.fromString(jsCmd.getScript()).setWindow(ScriptInjector.TOP_WINDOW)
          .setRemoveTag(jsCmd.shouldRemoveScriptAfterAdding()).inject();
      }
      else if (jsCmd.getURL() != null)
      {
        ScriptInjector.fromUrl(jsCmd.getURL()).setWindow(ScriptInjector.TOP_WINDOW)
          .setRemoveTag(jsCmd.shouldRemoveScriptAfterAdding()).inject();
      }
    }
    else if (cmd instanceof PopupCommand)
    {
      if (c instanceof ListBox)
      {
        ((ListBox)c).showPopup();
      }
    }
    else if (cmd instanceof FireEventCommand)
    {
      if (c != null)
      {
        WidgetUtil.fireJavaScriptEvent(c, ((FireEventCommand)cmd).getName(), ((FireEventCommand)cmd).getArgs());
      }
    }
    else
    {
      // navigation, reload, fetch, rows, effects, context menus...: the target's own work, or the
      // page's when the target has none
      CommandHandler handler = (c instanceof CommandHandler) ? (CommandHandler)c : Page.getInstance();
      // Null only when the target is no handler and no page exists; the command is then dropped
      // without logging.
      if (handler != null)
      {
        handler.execute(cmd);
      }
    }
  }

  /**
   * The component the command was queued on, unless the command names another one by id (the
   * server sends the page's focus command that way).
   */
  private static IComponent getTarget(ComponentCommand cmd)
  {
    IComponent c = cmd.getComponent();
    String id = cmd.getId();
    // The lookup runs only when the id differs from the queued component's and a page exists; an
    // id the page does not know keeps the queued component.
    if (id != null && (c == null || !id.equals(c.getID())) && Page.getInstance() != null)
    {
      IComponent byId = Page.getInstance().getComponent(id);
      if (byId != null)
      {
        c = byId;
      }
    }
    return c;
  }

  /**
   * The offset counts from the named edge: TOP 0 is the top, BOTTOM 0 is the bottom.
   */
  private static void scroll(IComponent c, ScrollCommand cmd)
  {
    int offset = cmd.getOffset();
    if (c instanceof UIObject)
    {
      Element e = ((UIObject)c).getElement();
      switch (cmd.getScrollType())
      {
        case TOP:
          e.setScrollTop(offset);
          break;
        case BOTTOM:
          // With scrollHeight 1000, clientHeight 300 and offset 50, scrollTop becomes 650; the max
          // keeps content shorter than the view at 0.
          e.setScrollTop(Math.max(0, e.getScrollHeight() - e.getClientHeight() - offset));
          break;
        case LEFT:
          e.setScrollLeft(offset);
          break;
        case RIGHT:
          e.setScrollLeft(Math.max(0, e.getScrollWidth() - e.getClientWidth() - offset));
          break;
      }
    }
    else
    {
      // the page itself: scroll the window
      int left = Window.getScrollLeft();
      // Both current positions are read first, so scrolling one axis leaves the other where it
      // was.
      int top = Window.getScrollTop();
      Element doc = Document.get().getDocumentElement();
      switch (cmd.getScrollType())
      {
        case TOP:
          top = offset;
          break;
        case BOTTOM:
          // Same edge arithmetic as for an element, using the document's scroll size against the
          // window's client size.
          top = Math.max(0, doc.getScrollHeight() - Window.getClientHeight() - offset);
          break;
        case LEFT:
          left = offset;
          break;
        case RIGHT:
          left = Math.max(0, doc.getScrollWidth() - Window.getClientWidth() - offset);
          break;
      }
      Window.scrollTo(left, top);
    }
  }

  /**
   * Holds the Focusable chosen at dispatch and calls setFocus when the scheduler runs it after the
   * current event.
   */
  private static final class SetFocus implements Scheduler.ScheduledCommand
  {
    private Focusable _focusable;

    private SetFocus(Focusable focusable)
    {
      _focusable = focusable;
    }

    @Override
    public void execute()
    {
      _focusable.setFocus();
    }
  }

  /**
   * Timer that applies one property value after the command's delay; a null component makes its
   * run a no-op.
   */
  private static final class SetProperty extends Timer
  {
    private IComponent _component;
    private Property _property;
    private Value _value;

    private SetProperty(IComponent component, Property property, Value value)
    {
      _component = component;
      _property = property;
      _value = value;
    }

    @Override
    public void run()
    {
      if (_component != null)
      {
        _component.set(_property, _value);
      }
    }
  }
}
