package com.ibm.tenx.ui.window;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.DockPanel;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.action.ButtonBar;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.notification.BannerContainer;
import com.ibm.tenx.ui.notification.SimpleBannerContainer;
import com.ibm.tenx.ui.page.Page;

import java.util.List;

/**
 *  Dialog is similar to {@link Window} but adds an OK button, a Cancel button and/or a Close button to the bottom
 *  of the window.  Buttons are implemented with {@link Button}.
 */
public class Dialog extends Window
{
   private Component _footer;
   private Button _ok;
   private Button _cancel;
   private Button _close;
   private Panel _contentPanel;
   private Component _content;
   private BannerContainer _bannerContainer;

   /**
    * Constructs a window with the specified title, height and width.
    *
    * @param title The title
    * @param width The width in pixels
    * @param height The height in pixels
    */
   public Dialog(Object title, int width, int height, boolean modal, Buttons buttons)
   {
      super(title, width, height, modal, false, false, true);
      addStyle(Dialog.class.getSimpleName());
      // Marks this window as a dialog through the misc property.
      setMisc("isDialog", true);

      // A subclass also gets its own simple class name as a style, next to the Dialog style.
      if (getClass() != Dialog.class)
         addStyle(getClass().getSimpleName());

      _contentPanel = new DockPanel();
      // The content panel takes the full height passed in. The footer is docked inside it.
      _contentPanel.setHeight(height);

      _footer = new ButtonBar();
      _contentPanel.setStyle(Style.WINDOW_CONTENTS_WRAPPER);
      _bannerContainer = new SimpleBannerContainer();
      _footer.addStyle(Style.WINDOW_FOOTER);

      // With NONE the footer is docked at zero height, so no empty button strip is shown.
      int footerHeight = 0;

      if (buttons != Buttons.NONE)
         footerHeight = Page.currentPage().getStyleDefaults().getDialogFooterHeight();

      ((DockPanel)_contentPanel).setSouth(_footer, footerHeight);

      addElement(Property.COMPONENTS, _contentPanel);

      addButtons(buttons);
   }

   private void addButtons(Buttons buttons)
   {
      // OK_CANCEL matches both switches. Cancel is added before OK, and OK goes through addAction,
      // which also adds to the right.
      switch (buttons)
      {
         case OK_CANCEL:
         case CANCEL:
            _cancel = new Button(UIMessages.CANCEL);
            _cancel.addActionListener(new ActionListener()
            {
               public void onActionPerformed(ActionEvent e)
               {
                  doCancel();
               }
            });
            addActionRight(_cancel);
            _cancel.addStyle(Style.CANCEL);
            break;

         case CLOSE:
            _close = new Button(UIMessages.CLOSE);
            _close.addActionListener(new ActionListener()
            {
               public void onActionPerformed(ActionEvent e)
               {
                  doClose();
               }
            });
            addAction(_close);
            break;

      }

      switch (buttons)
      {
         case OK_CANCEL:
         case OK:
            _ok = new Button(UIMessages.OK);
            // OK is both the primary and the default button of the dialog.
            _ok.setPrimary(true);
            _ok.setDefault(true);
            _ok.addActionListener(new ActionListener()
            {
               public void onActionPerformed(ActionEvent e)
               {
                  doOkay();
               }
            });
            addAction(_ok);
            break;
      }
   }

   /**
    * Called when the user presses the Close button.  By default, this calls close() but subclasses may override this.
    */
   protected void doClose()
   {
      close();
   }

   /**
    * Sets the content of the Dialog.  This is a Panel that holds components underneath
    * the header but above the footer.
    *
    * @param content The content
    */
   public void setContent(Component content)
   {
      // Passing null clears the center. Otherwise the banner container is docked north at zero
      // height, above the new content.
      Component oldContent = _content;
      _content = content;

      if (_contentPanel instanceof DockPanel)
      {
         if (_content == null)
            ((DockPanel)_contentPanel).removeCenter();
         else
         {
            ((DockPanel)_contentPanel).setNorth((Component)_bannerContainer, 0);
            ((DockPanel)_contentPanel).setCenter(_content);
         }
      }
      else
      {
         // The banner and the content are added and removed together. They are removed only if
         // content was set before.
         if (oldContent != null)
         {
            _contentPanel.remove((Component)_bannerContainer);
            _contentPanel.remove(oldContent);
         }

         if (_content != null)
         {
            // Non-dock layout: the banner always sits at index 0 and the content at index 1.
            _contentPanel.add((Component)_bannerContainer, 0);
            _contentPanel.add(_content, 1);
         }
      }
   }

   /**
    * Style the component as appropriate to "pad" the content from the edges of the window.  This
    * could be a different margin or padding, different background, etc.
    * @param padContent
    */
   public void setPadContent(boolean padContent)
   {
      if (_contentPanel instanceof DockPanel)
         ((DockPanel)_contentPanel).setPadCenter(padContent);
   }

   /**
    * Returns the content of the Dialog.  This is a component added
    * with the {@link Dialog#setContent(Component)} method.
    *
    * @return
    */
   public Component getContent()
   {
      return _content;
   }

   /**
    * Adds an action to the left pane
    *
    * @param action The action
    */
   protected void addActionLeft(Component action)
   {
      if (_footer instanceof ButtonBar)
         ((ButtonBar)_footer).addLeft(action);
      else
      {
         ((Panel)_footer).add(action, 0);
         updateButtonWidths();
      }

      ((DockPanel)_contentPanel).setSouth(_footer, Page.currentPage().getStyleDefaults().getDialogFooterHeight());
   }

   /**
    * Adds an action to the right pane
    *
    * @param action The action
    */
   protected void addActionRight(Component action)
   {
      if (_footer instanceof ButtonBar)
         ((ButtonBar)_footer).addRight(action);
      else
      {
         ((Panel)_footer).add(action);
         updateButtonWidths();
      }

      ((DockPanel)_contentPanel).setSouth(_footer, Page.currentPage().getStyleDefaults().getDialogFooterHeight());
   }

   /**
    * Gives every footer component an equal integer share of 100%. With 3 buttons each gets 33%.
    * This runs only right after an add, so the list has at least one entry.
    */
   private void updateButtonWidths()
   {
      List<Component> buttons = _footer.getComponents();
      if (buttons != null)
      {
         int numButtons = buttons.size();
         int width = 100 / numButtons;

         for (Component button : buttons)
         {
            ((Component)button).setWidth(Extent.pct(width));
         }
      }
   }

   /**
    * Adds an action to the footer.  This will be added to the right of the panel.
    * @param action
    */
   protected void addAction(Component action)
   {
      addActionRight(action);
   }

   public Button getOkayButton()
   {
      return _ok;
   }

   /**
    * Sets the text of the "OK" button.
    * @param text
    */
   public void setOkayText(Object text)
   {
      // _ok exists only for OK or OK_CANCEL. For other button sets this dereferences null.
      _ok.setText(text);
   }

   /**
    * Sets the text of the "Cancel" button.
    * @param text
    */
   public void setCancelText(Object text)
   {
      // _cancel exists only for OK_CANCEL or CANCEL.
      _cancel.setText(text);
   }

   public Button getCancelButton()
   {
      return _cancel;
   }

   public Button getCloseButton()
   {
      return _close;
   }

   public BannerContainer getBannerContainer()
   {
      return _bannerContainer;
   }

   public void setBannerContainer(BannerContainer bannerContainer)
   {
      // The banner container is placed into the layout as a component, so anything else is
      // rejected.
      if (!(bannerContainer instanceof Component))
         throw new BaseRuntimeException("Banner messages must extend from Component to be added to the UI correctly.");

      Component oldBannerContainer = (Component)_bannerContainer; 
      _bannerContainer = bannerContainer;

      if (_contentPanel instanceof DockPanel)
         ((DockPanel)_contentPanel).setNorth((Component)_bannerContainer, 0);
      else
         ((Panel)oldBannerContainer.getParent()).replace(oldBannerContainer, (Component)_bannerContainer);
   }
}
