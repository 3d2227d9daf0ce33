package com.ibm.tenx.ui.window;

import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.page.StyleSheet;

/**
 *  Simple dialog for displaying a message next to an icon.  By default, an IconDialog has dimensions of 200px by 400px.
 */
public class IconDialog extends Dialog
{
   private HorizontalPanel _header;
   private Icon _icon;
   private VerticalPanel _content;
   private Label _label;

   /**
    * Shared by every IconDialog subclass that uses the defaults. The protected setters change them
    * for all dialogs created afterwards.
    */
   private static int s_defaultWidth = 400;
   private static int s_defaultHeight = 200;
   
   public IconDialog(Object title, int width, int height, boolean modal, Buttons buttons, Icon icon, Object msg)
   {
      super(title, width, height, modal, buttons);
      _header = new HorizontalPanel();
      _header.setStyle(Style.ICON_DIALOG_HEADER);

      // Called after _header exists, because the One UI branch of setIcon adds the icon to it.
      setIcon(icon);

      // A component message is used as is. Only a Label is kept in _label, so setContainsHTML and
      // setInterpretNewlines have no effect on other components.
      if (msg instanceof Component)
      {
         if (msg instanceof Label)
         {
            _label = (Label)msg;
         }

         _header.add((Component)msg, CellLayoutData.northwest());
         setDescribedBy((Component)msg);
      }
      else
      {
         _label = new Label(msg);

         _header.add(_label, CellLayoutData.northwest());
         setDescribedBy(_label);
      }
      _content = new VerticalPanel();
      _content.add(_header);
      // Calls the Dialog version directly. This class's own setContent would append to _content
      // instead of installing it.
      super.setContent(_content);
   }

   @Override
   public void setIcon(Icon icon)
   {
      // With One UI the icon is a header component placed first and replaces the previous one.
      // Otherwise it is sent as the window's icon property.
      if (Page.currentPage().getStyleSheets().contains(StyleSheet.DESKTOP_ONE_UI))
      {
         if (_icon != null)
            _header.remove(_icon);
         
         _icon = icon;
         
         if (_icon != null)
            _header.add(_icon, CellLayoutData.northwest(), 0);
      }
      else
      {
         _icon = icon;
         set(Property.ICON, icon);
      }
   }

   public void setIconVisible(boolean visible)
   {
      if (_icon != null)
      {
         if (Page.currentPage().getStyleSheets().contains(StyleSheet.DESKTOP_ONE_UI))
            _icon.setVisible(visible);
         else
         {
            // Hiding only clears the property. _icon is kept so showing it again restores it.
            if (!visible)
               set(Property.ICON, null);
            else
               set(Property.ICON, _icon);
         }
      }
   }

   /**
    * Sets the content of the Dialog.  This is a Panel that holds components underneath
    * the header but above the footer.
    * 
    * @param content
    */
   public void setContent(Component content)
   {
      // Keeps only the first child, the icon and message header. Earlier content is dropped and
      // the new content goes below the header.
      while (_content.getComponentCount() > 1)
      {
         _content.remove(_content.getComponent(_content.getComponentCount() - 1));
      }

      _content.add(content);
   }

   public void setContainsHTML(boolean containsHTML)
   {
      if (_label != null)
         _label.setContainsHTML(containsHTML);
   }

   public void setInterpretNewlines(boolean interpretNewlines)
   {
      if (_label != null)
         _label.setInterpretNewlines(interpretNewlines);
   }

   /**
    * Set the default width of an IconDialog created via the IconDialog constructor.  This is the width of the dialog,
    * not the width of the contents.
    *  
    * @param width
    */
   protected static void setDefaultWidth(int width)
   {
      s_defaultWidth = width;
   }

   /**
    * Set the default height of an IconDialog created via the IconDialog constructor.  This is the height of the dialog,
    * not the height of the contents.
    *  
    * @param height
    */
   protected static void setDefaultHeight(int height)
   {
      s_defaultHeight = height;
   }

   protected static int getDefaultWidth()
   {
      return s_defaultWidth;
   }    
   
   protected static int getDefaultHeight()
   {
      return s_defaultHeight;
   }    
}
