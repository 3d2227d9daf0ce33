/*
 * Shows one notification banner: a coloured type icon on the left, a panel in the middle with the
 * message, an optional timestamp and a view-all link, and a close button on the right. The message
 * type picks the style, colour, icon and ARIA live level in init(). Clicking close removes the
 * banner from its BannerContainer and moves focus. Clicking the view-all link toggles the expanded
 * flag, which the container reads to show or hide the other banners. The container is either set
 * explicitly or found by walking up the parent chain.
 */
package com.ibm.tenx.ui.notification;

import com.ibm.icu.util.Calendar;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.util.DateStyle;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.util.TimeStyle;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.HasText;
import com.ibm.tenx.ui.misc.HorizontalAlignment;
import com.ibm.tenx.ui.misc.IconDefinition;

public class BannerMessage extends Composite implements ActionListener, HasText
{
   /**
    * Each constant's display value is also used as the CSS style name that init() adds.
    */
   public enum MessageType
   {
      SUCCESS("Success"),
      INFO("Info"),
      WARNING("Warning"),
      ERROR("Error");

      @Override
      public String toString()
      {
         return _value;
      }

      private MessageType(String value)
      {
         _value = value;
      }

      private String _value;
   }

   protected MessageType _messageType;
   protected Icon _messageIcon;
   protected IconButton _closeButton;
   protected HorizontalPanel _messagePanel;
   /**
    * Either a caller-supplied component or a bold Label that setText() creates; null when there is
    * no message.
    */
   protected Component _message;

   private HyperlinkButton _viewAllLink;
   private Label _timestampComponent;
   private boolean _displayTimestamp = true;
   private boolean _expanded = false;
   private Icon.Size _iconSize;

   /**
    * These colours tint both the type icon and the close icon.
    */
   private Color successColor = new Color("#5AA700");
   private Color infoColor = new Color("#5596E6");
   private Color warningColor = new Color("#FDD600");
   private Color errorColor = new Color("#E71D32");

   private BannerContainer _bannerContainer;

   public BannerMessage(MessageType messageType, Object messageText)
   {
      this(messageType, messageText, Icon.Size.SMALL);
   }

   /**
    * The order matters: setSize can run init() before the message exists, and the explicit init()
    * below rebuilds the icon and close button once the message and timestamp are in place. That
    * explicit call also covers a null size, because setSize does nothing when the size is
    * unchanged.
    */
   public BannerMessage(MessageType messageType, Object messageText, Icon.Size size)
   {
      super(new HorizontalPanel(15));

      _messageType = messageType;
      setSize(size);

      _messagePanel = new HorizontalPanel(15);
      _messagePanel.setFullWidth();

      setText(messageText); // must call first before init is called

      updateTimestamp();
      init();

      // The link is hidden at first; SimpleBannerContainer makes it visible only on the top banner
      // when it holds more than one message.
      _viewAllLink = new HyperlinkButton(UIMessages.VIEW_ALL.translate());
      _viewAllLink.addActionListener(this);
      _viewAllLink.setVisible(false);
      _messagePanel.add(_viewAllLink, CellLayoutData.east());

      // Add child components
      HorizontalPanel root = (HorizontalPanel)getCompositeRoot();
      // The root row holds the icon on the west side, the message panel stretched to full width in
      // the middle, and the close button on the east side.
      root.setFullWidth();
      root.add(_messageIcon, CellLayoutData.west());
      root.add(_messagePanel);
      root.setWidth(_messagePanel, Extent.FULL);
      root.add(_closeButton, CellLayoutData.east());
      addStyle(getClass().getSimpleName());

      setRole(AriaRole.ALERT);
   }

   /**
    * Builds a fresh type icon and close button each time it runs, using the current _iconSize.
    * setSize relies on this to resize them. Errors and warnings use assertive ARIA announcements;
    * success and info messages use polite ones.
    */
   protected void init()
   {
      Color messageTypeColor = null;

      switch (_messageType)
      {
         case ERROR:
            addStyle((MessageType.ERROR).toString());
            messageTypeColor = errorColor;
            _messageIcon = new Icon(IconDefinition.WARNING, errorColor, _iconSize);
            setAttribute("aria-live", "assertive"); // ARIA: Interrupt if possible
            break;
         case WARNING:
            addStyle((MessageType.WARNING).toString());
            messageTypeColor = warningColor;
            _messageIcon = new Icon(IconDefinition.WARNING, warningColor, _iconSize);
            setAttribute("aria-live", "assertive"); // ARIA: Interrupt if possible
            break;
         case SUCCESS:
            addStyle((MessageType.SUCCESS).toString());
            messageTypeColor = successColor;
            _messageIcon = new Icon(IconDefinition.SUCCESS_CONFIRMATION, successColor, _iconSize);
            setAttribute("aria-live", "polite"); // ARIA: Don't interrupt
            break;
         case INFO:
            addStyle((MessageType.INFO).toString());
            messageTypeColor = infoColor;
            _messageIcon = new Icon(IconDefinition.INFO_MOREINFO, infoColor, _iconSize);
            setAttribute("aria-live", "polite"); // ARIA: Don't interrupt
            break;
      }

      // Add action button
      _closeButton = new IconButton(new Icon(IconDefinition.CLOSE_CANCEL_ERROR, messageTypeColor, _iconSize), null, "Close banner message button");
      // The button's accessible label points at the current message component, so setText must
      // have run before this.
      _closeButton.setLabeledBy(_message);
      _closeButton.addActionListener(this);
   }

   /**
    * Formats the current context time with the context's default date-time format. It creates the
    * timestamp label on first use, updates its text later, and removes the label once timestamps
    * are turned off.
    */
   protected void updateTimestamp()
   {
      if (_displayTimestamp)
      {
         Calendar cal = Context.currentContext().getCalendar();
         String timeString = Context.currentContext().getDateTimeFormat(DateStyle.DEFAULT, TimeStyle.DEFAULT).format(cal.getTime());

         if (_timestampComponent == null)
         {
            _timestampComponent = new Label(timeString);
            _timestampComponent.addStyle(getClass().getSimpleName() + "Timestamp");
            // The label is appended after the message, which setText always inserts at index 0, so
            // the message comes first.
            _messagePanel.add(_timestampComponent);
            _messagePanel.setHorizontalAlignment(_timestampComponent, HorizontalAlignment.RIGHT);
         }
         else
         {
            _timestampComponent.setText(timeString);
         }
      }
      else if (_timestampComponent != null)
      {
         _timestampComponent.removeFromParent();
         _timestampComponent = null;
      }
   }

   /**
    * Handles both the close button and the view-all link, since this banner registers itself as
    * the listener for each.
    */
   public void onActionPerformed(ActionEvent e)
   {
      BannerContainer bannerContainer = getBannerContainer();

      // Close has an effect only when a container can be found; a banner with no container ignores
      // the click.
      if (e.getSource() == _closeButton && bannerContainer != null)
      {
         bannerContainer.removeBannerMessage(this);

         // set focus back to first message
         if (bannerContainer instanceof Component)
         {

            // After removal the container's first entry is the new top banner, so focus lands on
            // its close button.
            if (bannerContainer.getBannerMessages().size() > 0)
            {
               // Once the top most banner is remove, the focus is refocussed on the new top most banner
               BannerMessage bannerMessage = bannerContainer.getBannerMessages().get(0);
               bannerMessage.getCloseButton().focus();
            }
            else if (((Component)bannerContainer).getParent() != null)
            {
               // Once all banners are removed, the focus revert back to the parent
               ((Component)bannerContainer).getParent().focus();
            }
         }
      }
      else if (e.getSource() == _viewAllLink)
      {
         // SimpleBannerContainer also listens on the top banner's link and re-applies visibility
         // from the expanded flag.
         setExpanded(!_expanded);
      }
   }

   /**
    * Returns the explicit container if one is set; otherwise it searches the ancestors and caches
    * the nearest one that implements BannerContainer. Returns null when no ancestor does.
    */
   public BannerContainer getBannerContainer()
   {
      if (_bannerContainer == null)
      {
         // If a banner container was not explicitly set then search through the
         // parents
         Component parent = getParent();
         while (parent != null)
         {
            if (parent instanceof BannerContainer)
            {
               _bannerContainer = (BannerContainer)parent;
               break;
            }
            parent = parent.getParent();
         }
      }
      return _bannerContainer;
   }

   /**
    * SimpleBannerContainer sets this on add and clears it to null on remove or clear.
    */
   public void setBannerContainer(BannerContainer bannerContainer)
   {
      _bannerContainer = bannerContainer;
   }

   public IconButton getCloseButton()
   {
      return _closeButton;
   }

   public boolean shouldDisplayTimestamp()
   {
      return _displayTimestamp;
   }

   /**
    * Applies the change at once by adding or removing the timestamp label.
    */
   public void setDisplayTimestamp(boolean displayTimestamp)
   {
      _displayTimestamp = displayTimestamp;
      updateTimestamp();
   }

   public boolean isExpanded()
   {
      return _expanded;
   }

   /**
    * Only updates the flag and the link text; it does not change the visibility of other banners.
    * Collapsing needs a reachable container, because the link text includes that container's
    * message count.
    */
   public void setExpanded(boolean expanded)
   {
      _expanded = expanded;
      if (expanded)
      {
         _viewAllLink.setText(UIMessages.COLLAPSE_ALL.translate());
      }
      else
      {
         // With three messages in the container, " (3)" is appended to the translated expand-all
         // text.
         _viewAllLink.setText(UIMessages.EXPAND_ALL.translate() + " (" + getBannerContainer().getBannerMessages().size() + ")");
      }
   }

   public Icon.Size getIconSize()
   {
      return _iconSize;
   }

   /**
    * A new size rebuilds the icon and close button through init(). When the old icon is already
    * attached, the old widgets are detached and the root row is rebuilt in its usual order with
    * the new ones. During construction the old icon is null, so this re-attach step is skipped.
    */
   public void setSize(Icon.Size iconSize)
   {
      boolean updateRequired = false;

      if (iconSize != _iconSize)
      {
         updateRequired = true;
      }

      _iconSize = iconSize;

      if (updateRequired)
      {
         Icon oldIcon = _messageIcon;
         IconButton oldCloseButton = _closeButton;
         init();
         if (oldIcon != null && oldIcon.getParent() != null)
         {
            HorizontalPanel root = (HorizontalPanel)getCompositeRoot();
            oldIcon.removeFromParent();
            oldCloseButton.removeFromParent();
            _messagePanel.removeFromParent();
            root.add(_messageIcon, CellLayoutData.west());
            root.add(_messagePanel);
            root.setWidth(_messagePanel, Extent.FULL);
            root.add(_closeButton, CellLayoutData.east());
         }
      }
   }

   /**
    * Returns the text of a HasText message, or the string form of any other message component, or
    * null when there is no message.
    */
   public String getText()
   {
      if (_message == null)
      {
         return null;
      }
      if (_message instanceof HasText)
      {
         return ((HasText)_message).getText();
      }

      return StringUtil.toString(_message);
   }

   public Component getTextComponent()
   {
      return _message;
   }

   /**
    * Accepts either a component, which is shown as given, or any other object, which is wrapped in
    * a bold Label. The new message is placed first in the message panel.
    */
   public void setText(Object messageText)
   {
      // If the message text type does not change then just update the text and do not recreate the
      // message text component
      if (_message != null && _message instanceof Label && !(messageText instanceof Component))
      {
         ((Label)_message).setText(messageText);
         return;
      }

      if (_message != null)
      {
         _message.removeFromParent();
         _message = null;
      }

      // A null message hides the whole middle panel, including the timestamp and the link.
      if (messageText == null)
      {
         _messagePanel.setVisible(false);
      }
      else
      {
         if (messageText instanceof Component)
         {
            _message = (Component)messageText;
         }
         else
         {
            _message = new Label(messageText);
            ((Label)_message).setStrong(true);
         }

         _message.addStyle(getClass().getSimpleName() + "Message");
         _messagePanel.add(_message, 0);
         _messagePanel.setVisible(true);
      }

   }

   public HyperlinkButton getViewAllHyperlink()
   {
      return _viewAllLink;
   }
}
