/*
 * Removes the startup placeholder from the page: the first div directly under the body whose class
 * name contains "launch" in any letter case.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Node;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.RootPanel;

class LaunchPanel
{
  private LaunchPanel()
  {
  }
  
  /**
   * A positive delay removes the element through a timer; zero or a negative delay removes it at
   * once. The "REMOVE" class is added first in both cases, so styles can apply during the delay.
   */
  static void remove(int delay)
  {
    Element body = RootPanel.get().getElement();
    NodeList<Node> children = body.getChildNodes();
    int numChildren = children.getLength();
    for (int i = 0; i < numChildren; i++)
    {
      Node child = children.getItem(i);
      if (child.getNodeName() != null && child.getNodeName().equalsIgnoreCase("div") && child instanceof Element)
      {
        Element e = (Element)child;
        String className = e.getClassName();
        if (className != null && className.toLowerCase().indexOf("launch") != -1)
        {
          // mark the launch panel as being removed
          e.addClassName("REMOVE");
          
          if (delay > 0)
            new RemoveTimer(e, delay);
          else
            e.removeFromParent();
          
          return;
        }
      }
    }
  }
  
  /**
   * Starts itself from the constructor; the duration in milliseconds is narrowed to int for the
   * schedule call.
   */
  private static final class RemoveTimer extends Timer
  {
    private Element _elementToRemove;

    private RemoveTimer(Element elementToRemove, long duration)
    {
      _elementToRemove = elementToRemove;
      schedule((int)duration);
    }

    public void run() 
    {
      _elementToRemove.removeFromParent();
    }
  }
}
