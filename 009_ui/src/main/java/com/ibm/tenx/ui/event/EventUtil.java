/*
 * Static helpers resolving an event's component id to a Component through a page's id map, where
 * every public overload ends in one private lookup.
 */
package com.ibm.tenx.ui.event;

import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.page.Page;

import java.util.Map;

public class EventUtil
{
  private static final Logger s_log = Logger.getLogger( EventUtil.class );

  private EventUtil()
  {
  }

  public static Component getComponent( Page page, String id )
  {
    return getComponent( page.getComponentMap(), id );
  }

  public static Component getComponent( Map<String, Component> map, ComponentEvent e )
  {
    // Focus-changed events pass okayIfNotFound as true, so a missing component for them is not
    // logged.
    return getComponent( map, e.getComponentId(), e.getType() == EventType.FOCUS_CHANGED );
  }

  public static Component getComponent( Map<String, Component> map, String id )
  {
    return getComponent( map, id, false );
  }

  private static Component getComponent( Map<String, Component> map, String id, boolean okayIfNotFound )
  {
    Component c = map.get( id );

    // For example, a miss on "grid:3" retries with "grid", while ids without a colon, or null ids,
    // skip this retry.
    if( c == null && id != null && id.indexOf( ":" ) != -1 )
    {
      c = map.get( id.substring( 0, id.indexOf( ":" ) ) );
    }

    // Null is returned either way, and only the warning depends on okayIfNotFound.
    if( c == null && !okayIfNotFound )
    {
      s_log.warn( "Could not find component for event: " + id );
    }

    return c;
  }
}
