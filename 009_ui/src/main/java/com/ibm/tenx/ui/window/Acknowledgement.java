package com.ibm.tenx.ui.window;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.BehaviorDefaults;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.util.ExceptionUtil;

/** 
 * Brief messages providing the user some acknowledgement that something has happened, 
 * e.g. the record has been saved or the filter changed.  The user should not have to do
 * anything for these messages to disappear.
 */
public class Acknowledgement extends Component
{
   /**
    * Creates a new message with the specified text.
    * 
    * Delay of 0 and wait until mouse moves = true
    * 
    * @param message
    */
   public Acknowledgement(Object message)
   {
      this(message, 0, true);
   }

   /**
    * Creates a new message with the specified text.
    * 
    * @param message
    * @param delay
    * @param waitUntilMouseMoves
    */
   public Acknowledgement(Object message, int delay, boolean waitUntilMouseMoves)
   {
      setStyle(Acknowledgement.class.getSimpleName());

      // A subclass keeps the base style and also gets its own simple class name as a style.
      if (getClass() != Acknowledgement.class)
         addStyle(getClass().getSimpleName());
      
      // On mobile devices the caller's delay and mouse-move flag are ignored. These fixed values
      // are used instead.
      if (isMobileDevice())
      {
         set(Property.DELAY, 500);
         set(Property.WAIT_UNTIL_MOUSE_MOVES, false);
      }
      else
      {
         set(Property.DELAY, delay);
         set(Property.WAIT_UNTIL_MOUSE_MOVES, waitUntilMouseMoves);
      }

      Object text = message;
      // A BaseException is rendered by ExceptionUtil with its parts joined by <BR/>. Any other
      // object goes through StringUtil.toString.
      if (message instanceof BaseException)
         text = ExceptionUtil.toString((BaseException)message, "<BR/>");
      else
         text = StringUtil.toString(text);

      set(Property.TEXT, text);
   }

   protected ComponentType getType()
   {
      return ComponentType.ACKNOWLEDGEMENT;
   }

   /**
    * Creates and installs a new message in the current page.  Uses the delay values set on {@link BehaviorDefaults}
    * @param message
    */
   public static void show(Object message)
   {
      // Requires a current page. Both the delay and the mouse-move flag come from its behavior
      // defaults.
      Page page = Page.currentPage();
      BehaviorDefaults defaults = page.getBehaviorDefaults();
      page.add(new Acknowledgement(message, defaults.getAcknowledgementDelay(), defaults.shouldWaitUntilMouseMovesBeforeFadingOutAcknowledgements()));
   }

   /**
    * Creates and installs a new message in the current page.
    * @param message
    * @param delay
    * @param waitUntilMouseMoves
    */
   public static void show(Object message, int delay, boolean waitUntilMouseMoves)
   {
      Page.currentPage().add(new Acknowledgement(message, delay, waitUntilMouseMoves));
   }

   /**
    * Creates and installs a new message in the current page.  The title is ignored.
    * @param message
    */
   public static void show(Object title, Object message)
   {
      // The title argument is never used. This behaves exactly like show(message).
      show(message);
   }
}
