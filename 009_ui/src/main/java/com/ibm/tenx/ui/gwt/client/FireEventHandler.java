package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.UIObject;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.command.CommandManager;
import com.ibm.tenx.ui.gwt.shared.command.ComponentCommand;
import com.ibm.tenx.ui.gwt.shared.event.ComponentAdd;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.event.ComponentRemove;
import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;
import com.ibm.tenx.ui.gwt.shared.event.ElementAdd;
import com.ibm.tenx.ui.gwt.shared.event.ElementPut;
import com.ibm.tenx.ui.gwt.shared.event.ElementRemove;
import com.ibm.tenx.ui.gwt.shared.event.ElementUpdate;
import com.ibm.tenx.ui.gwt.shared.event.InvokeMethodResult;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.service.ServerResponse;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callback for a fired component event. The response is applied either at once or, when the server
 * asks for it, in batches that the GWT scheduler drives through execute(). In both cases queued
 * commands run only after every update has been applied.
 */
class FireEventHandler implements AsyncCallback<ServerResponse>, Scheduler.RepeatingCommand
{
  private static boolean s_focusCommandsQueued;
  /**
   * Static so that processUpdate can fill it while walking the updates. It is keyed by component
   * id, so a later result for the same component replaces an earlier one within one response.
   */
  private static Map<String,InvokeMethodResult> s_invokeMethodResultsByComponentId = new HashMap<String,InvokeMethodResult>();
  private Page _page;
  private ComponentEvent _event;
  private boolean _hideLoadingPanel;
  private long _t0;
  private ArrayList<ComponentUpdate> _updates;
  /**
   * -1 means no incremental run is active, and execute() returns false at once in that state.
   */
  private int _index = -1;
  private int _numUpdates;
  private int _incrementalBatchSize;
  
  FireEventHandler(Page page, ComponentEvent event, boolean hideLoadingPanel)
  {
    _page = page;
    _event = event;
    _hideLoadingPanel = hideLoadingPanel;
    _t0 = System.currentTimeMillis();
  }
  
  @Override
  public void onSuccess(ServerResponse response)
  {
    if (Page.getInstance() != null && Page.getInstance().sentClosed())
    {
      // page was closed while event was being generated, cannot process response
      return;
    }
    
    WidgetUtil.clearUntransmittedUpdates();
    
    // reset focus command flag
    s_focusCommandsQueued = false;
    
    // reset any results of invoked methods from a previous response
    s_invokeMethodResultsByComponentId.clear();
    
    // record how long we've spent so far, everything after this should be processing the response
    long t1 = System.currentTimeMillis();
    
    // if response should be processed incrementally, process it in batches
    if (response.shouldProcessIncrementally())
    {
      // copy updates and initialize index to 0
      _updates = response.getUpdates();
      // Setting _index from -1 to 0 arms execute(), so it has to happen before scheduleIncremental
      // is called.
      _index = 0;
      _numUpdates = _updates.size();
      
      // batch size is taken from the response, at least 1
      _incrementalBatchSize = Math.max(response.getIncrementalBatchSize(), 1);
            
      // close loading panel before processing the updates, this can take time
      if (_hideLoadingPanel)
      {
        // Unlike the synchronous branch, events stay disabled here. Re-enabling them and the
        // end-of-event dispatch wait until execute() finishes the last batch.
        _page.hideLoading();
      }
      
      // schedule incremental processing
      Scheduler.get().scheduleIncremental(this);
    }
    else
    {
      // response is being processed synchronously
      try
      {
        // process each update in big loop, commands are queued to be executed at end
        processUpdates(response.getUpdates());
      }
      finally
      {
        // This sits in a finally so that an exception from an update still hides the panel and
        // re-enables events before it propagates. The timing log, end dispatch and promise
        // handling below are then skipped.
        if (_hideLoadingPanel)
        {
          _page.hideLoading();
        }
        
        // enable events again
        WidgetUtil.setEventsEnabled(true);
        
        // resize if we need to after commands have been executed
        ResizeManager.notifyResizeIfNeeded();
      }
      
      // total time is server plus server db plus client plus network
      long totalTime = System.currentTimeMillis() - _t0;
      long dbTime = response.getDatabaseTime();
      // The reported server time includes database time, so subtracting it leaves the share spent
      // outside the database. Network time is whatever remains of the round trip. For example,
      // total 1000, server 600, db 200 and client 100 give server 400 and network 300, printed as
      // 40%, 20%, 10% and 30%.
      long serverTime = response.getServerTime() - dbTime;
      long clientTime = System.currentTimeMillis() - t1;
      long networkTime = totalTime - serverTime - dbTime - clientTime;
      
      // print out debug statement unless it was a poll for updates with at most one update
      if (_event.getType() != EventType.GET_UPDATES || _numUpdates > 1)
      {
        StringBuffer sb = new StringBuffer();
        
        // only mention updates if this was a poll for updates
        if (_event.getType() == EventType.GET_UPDATES)
        {
          sb.append("fetched " + _numUpdates + " updates in ");
        }
        else
        {
          sb.append("fired event in ");
        }
        
        sb.append(totalTime);
        sb.append(" ms");
        
        // Guards the percentage divisions against a zero total. The integer casts truncate, so the
        // four figures may not add up to 100.
        if (totalTime > 0)
        {
          sb.append(" (server=" + (int)(serverTime * 100 / totalTime) + "%, ");
          sb.append("db=" + (int)(dbTime * 100 / totalTime) + "%, ");          
          sb.append("client=" + (int)(clientTime * 100 / totalTime) + "%, ");
          sb.append("network=" + (int)(networkTime * 100 / totalTime) + "%)");
        }
        
        WidgetUtil.debug(sb.toString());
      }
      
      // make end call to signal component was updated
      if (_event.getComponent() != null)
      {
        try
        {
          // Errors from the end dispatch are swallowed so that the timer reset, the queued event
          // and the promise handling below still run.
          WidgetUtil.dispatchEventEnd(_event.getComponent(), _event.getType());
        }
        catch (Throwable e)
        {
          // Ignore errors ending the event
        }
      }
    }
    
    // reset timer now that response has been received
    Page.getInstance().resetSessionTimeoutTimer();
    
    // fire any event that was queued up while this one was in progress
    WidgetUtil.fireAnyQueuedEvent();
    
    // check if this event has a promise waiting for its result, incremental processing does this
    // once the last batch has been applied
    if (!response.shouldProcessIncrementally())
    {
      settlePromise();
    }
    
    // if initializing test framework, kick that off
    Page.getInstance().initTest();
  }

  @Override
  public void onFailure(Throwable caught)
  {
    if (Page.getInstance() != null && Page.getInstance().sentClosed())
    {
      // page was closed while event was being generated, cannot process response
      return;
    }
    
    // close loading panel
    if (_hideLoadingPanel)
    {
      _page.hideLoading();
    }
    
    // enable events again
    WidgetUtil.setEventsEnabled(true);
    
    // reset timer now that response has been received
    Page.getInstance().resetSessionTimeoutTimer();
    
    // Without a promise, the failure goes to the global exception handler. With one, only the
    // promise's rejection reports it.
    if (_event.getPromise() == null)
    {
      ExceptionUtil.handleException(caught);
    }
    else
    {
      // if this is a promise, then the caller will handle the error
      WidgetUtil.rejectPromise(_event.getPromise(), caught.getMessage());      
    }
    
    // make end call to signal component was updated
    if (_event.getComponent() != null)
    {
      WidgetUtil.dispatchEventEnd(_event.getComponent(), _event.getType());
    }
  }

  /**
   * Applies at most _incrementalBatchSize updates per scheduler call. Returning true asks the
   * scheduler to call again; returning false ends the run.
   */
  public boolean execute()
  {
    // this should never happen
    if (_index == -1)
    {
      return false;
    }
    
    Map<String, IComponent> map = _page.getComponentMap();
    
    // process set number of updates
    for (int i = 0 ; i < _incrementalBatchSize; i++)
    {
      // get update at current index
      ComponentUpdate update = _updates.get(_index);
      
      try
      {
        // A failing update is logged and skipped, so the rest of this batch and the later batches
        // are still applied.
        processUpdate(_page, update, map);
      }
      catch (Throwable t)
      {
        WidgetUtil.debug("Exception occurred processing update: " + t);
      }
      
      // next update
      _index++;
      
      // check to see if we're done
      if (_index == _numUpdates)
      {
        // Stops mid-batch when the list runs out. For example, 10 updates with a batch size of 4
        // give batches of 4, 4 and 2.
        break;
      }
    }
    
    // if we're done
    if (_index == _numUpdates)
    {
      // close incremental processing
      _index = -1;
      
      // release the updates
      _updates = null;
      
      // execute queued commands
      if (s_focusCommandsQueued == false)
      {
        // The queue is checked before execute() runs it. Once the flag is true, it stays true
        // until the next response resets it.
        s_focusCommandsQueued = CommandManager.getInstance().focusCommandQueued();
      }
      // Commands run only after the last update, so they see the fully updated component tree.
      CommandManager.getInstance().execute();
      
      // enable events again
      WidgetUtil.setEventsEnabled(true);
            
      WidgetUtil.debug("processed response asynchronously in " + (System.currentTimeMillis() - _t0) + " ms");
      
      // signal end of event
      if (_event.getComponent() != null)
      {
        WidgetUtil.dispatchEventEnd(_event.getComponent(), _event.getType());
      }
      
      // check if this event has a promise waiting for its result
      settlePromise();
      
      return false;
    }
    
    // not done, return true to reschedule
    return true;
  }

  /**
   * Settles the event's promise, if it has one, from the invoke method result of the response.
   */
  private void settlePromise()
  {
    if (_event.getPromise() != null)
    {
      // was there an invoke method result sent back from server
      InvokeMethodResult invokeMethodResult = s_invokeMethodResultsByComponentId.remove(_event.getComponentId());
      // The lookup removes the entry, so each result settles at most one promise. A missing result
      // rejects the promise instead of leaving it unsettled.
      if (invokeMethodResult != null)
      {
        String error = invokeMethodResult.getError();
        if (error != null)
        {
          WidgetUtil.rejectPromise(_event.getPromise(), error);
        }
        else
        {
          Value result = invokeMethodResult.getResult();
          Object nativeResult = ValueUtil.toNative(result);
          WidgetUtil.fulfillPromise(_event.getPromise(), nativeResult);
        }
      }
      else
      {
        // that shouldn't happen!
        WidgetUtil.rejectPromise(_event.getPromise(), "Result of invoking method not found!");
      }
    }
  }

  /**
   * Synchronous entry point. It records the count so that onSuccess can report it in the log line.
   */
  void processUpdates(ArrayList<ComponentUpdate> updates)
  {
    // set for verbose logging
    _numUpdates = updates.size();
    
    // process updates
    processUpdates(_page, updates);
  }
  
  /**
   * Applies all updates in order and then runs the queued commands once. Unlike execute(), an
   * exception from any update stops the loop and propagates, and this method then does not run the
   * queued commands.
   */
  static void processUpdates(Page page, ArrayList<ComponentUpdate> updates)
  {
    // reset focus cmd queued flag in static
    s_focusCommandsQueued = false;
    
    if (WidgetUtil.debugMode)
    {
      WidgetUtil.debug("creating component map...");
    }
    // Lookups go through this map, and components created by updates are added to it as they
    // appear.
    Map<String, IComponent> map = page.getComponentMap();
    
    // map has been created, now process updates
    if (WidgetUtil.debugMode)
    {
      WidgetUtil.debug("processing updates...");
    }
    try
    {
      for (ComponentUpdate update : updates)
      {
        processUpdate(page, update, map);
      }
    }
    catch (Throwable e)
    {
      throw e;
    }
    
    // execute any queued commands
    if (WidgetUtil.debugMode)
    {
      WidgetUtil.debug("executing commands...");
    }
    
    if (s_focusCommandsQueued == false)
    {
      s_focusCommandsQueued = CommandManager.getInstance().focusCommandQueued();
    }
    CommandManager.getInstance().execute();
    
  }
  
  private static void processUpdate(Page page, ComponentUpdate update, Map<String, IComponent> map)
  {
    String id = update.getId();
    
    IComponent c = map.get(id);
    
    if (WidgetUtil.debugMode)
    {
      WidgetUtil.debug("updating " + id + "...");
    }
    
    // A miss in the map may mean the component appeared through an earlier update without being
    // registered, so the page is searched before the update is dropped.
    if (c == null)
    {
      if (WidgetUtil.debugMode)
      {
        WidgetUtil.debug("could not locate component, checking to see if it's in the page now...");
      }
      
      // the component may have been added to the page by an earlier update, so look it up in the page
      c = page.getComponent(id);
      
      if (c == null)
      {
        // not fatal, skip this update
        WidgetUtil.debug("Could not locate component " + id);
        // An update for an unknown id is skipped rather than treated as an error.
        return;
      }
      else
      {
        if (WidgetUtil.debugMode)
        {
          WidgetUtil.debug("updating component map...");
        }
        
        // add in this component and its children so we don't have to do this again
        updateComponentMap(map, c);
      }
    }
    
    if (update instanceof ComponentCommand)
    {
      if (WidgetUtil.debugMode)
      {
        WidgetUtil.debug("    processing ComponentCommand...");
      }
            
      ComponentCommand cmd = (ComponentCommand)update;
      
      // set component on the command
      cmd.setComponent(c);
      
      // queue command, queued commands are executed once the updates are processed
      CommandManager.getInstance().queue(cmd);
    }
    else if (update instanceof ComponentAdd)
    {
      if (WidgetUtil.debugMode)
      {
        WidgetUtil.debug("    processing ComponentAdd...");
      }

      ComponentValues values = ((ComponentAdd)update).getComponentAdded();      
      // Custom elements are appended as raw DOM children. They are not added to the component map
      // or to the component's children, and any target other than the page is cast to UIObject.
      if (values.getType() == ComponentType.CUSTOM_ELEMENT)
      {
        if (c instanceof Page)
        {
          // append to the page's root element
          ((Page)c).getRoot().getElement().appendChild(CustomElement.create(values));
        }
        else
        {
          // append to the component's own element
          ((UIObject)c).getElement().appendChild(CustomElement.create(values));
        }
      }
      else
      {
        IComponent child = ComponentFactory.getInstance().createIComponent(values);
        
        int index = ((ComponentAdd)update).getIndex();      
        c.add(child, index);
        // Registering the new child and its descendants lets later updates in the same response
        // find them by id.
        updateComponentMap(map, child);
      }
    }
    else if (update instanceof ComponentRemove)
    {
      if (WidgetUtil.debugMode)
      {
        WidgetUtil.debug("    processing ComponentRemove...");
      }

      // get id from property on update
      String id2 = update.getString(Property.COMPONENT_ID_TO_REMOVE);
      c.remove(id2);
    }
    else if (update instanceof ElementAdd)
    {
      Property property = update.getProperty();
      Value value = update.getValue(property);
      
      if (WidgetUtil.debugMode)
      {
        WidgetUtil.debug("    processing ElementAdd(" + property + ", " + value + ")...");
      }
      
      // Enabling an event type arrives as an element add whose value is the EventType name.
      // valueOf throws if the name matches no constant.
      if (property == Property.ENABLED_EVENTS)
      {
        String name = ((StringValue)value).get();
        EventType type = EventType.valueOf(name);
        WidgetUtil.setEventEnabled(c, type, true);
      }
      else
      {
        c.add(property, ((ElementAdd)update).getIndex(), value);        
      }
    }
    else if (update instanceof ElementRemove)
    {
      Property property = update.getProperty();
      String key = ((ElementRemove)update).getKey();
      
      // A non-null key selects a keyed removal; otherwise the index is used.
      if (key != null)
      {
        if (WidgetUtil.debugMode)
        {
          WidgetUtil.debug("    processing ElementRemove(" + property + ", " + key + ")...");
        }
        
        c.remove(property, key);
      }
      else
      {
        if (WidgetUtil.debugMode)
        {
          WidgetUtil.debug("    processing ElementRemove(" + property + ", " + ((ElementRemove)update).getIndex() + ")...");
        }
        
        c.remove(property, ((ElementRemove)update).getIndex());                        
      }
    }
    else if (update instanceof ElementUpdate)
    {
      Property property = update.getProperty();
      Value value = update.getValue(property);
      
      if (WidgetUtil.debugMode)
      {
        WidgetUtil.debug("    processing ElementUpdate(" + property + ", " + value + ")...");
      }
      
      c.update(property, ((ElementUpdate)update).getIndex(), value);
    }
    else if (update instanceof ElementPut)
    {
      Property property = update.getProperty();
      Value value = update.getValue(property);
      
      if (WidgetUtil.debugMode)
      {
        WidgetUtil.debug("    processing ElementPut(" + property + ", " + value + ")...");
      }
      
      c.put(property, ((ElementPut)update).getKey(), value);
    }
    else if (update instanceof InvokeMethodResult)
    {
      // save this result in the map, when the main response is processed, it will trigger the promise to be fulfilled or rejected
      s_invokeMethodResultsByComponentId.put(id, (InvokeMethodResult)update);
    }
    else
    {
      // -------------------------------
      // update properties
      // -------------------------------
      HashMap<String, Value> properties = update.getValues();
      // The "cid" entry is dropped so it is never passed to set().
      properties.remove("cid");
      
      // see if we have one of these, the main one to process
      Property property = update.getProperty();
      if (property != null)
      {
        // remove property from other properties to process
        Value value = properties.remove(property.getName());
        // The main property is applied first and removed from the map so that it is not set twice.
        c.set(property, value);
      }
      
      if (!properties.isEmpty())
      {
        Property p;
        for (String key : properties.keySet())
        {
          // The remaining entries are applied in HashMap iteration order, which is unspecified.
          p = Property.getProperty(key);
          Value v = properties.get(key);
          c.set(p, v);
        }
      }
    }
  }
  
  /**
   * Registers the component and everything getComponents(true) returns for it. Existing entries
   * with the same id are replaced.
   */
  private static void updateComponentMap(Map<String, IComponent> map, IComponent c)
  {
    // add self into map
    map.put(c.getID(), c);
    
    // add in its children
    List<IComponent> children = c.getComponents(true);
    if (children != null)
    {
      for (IComponent child : children)
      {
        // add child into map
        map.put(child.getID(), child);
      }
    }
  }
}
