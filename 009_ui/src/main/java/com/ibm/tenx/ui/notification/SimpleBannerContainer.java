/*
 * Stacks banner messages vertically, newest first, and keeps the list and the panel children in
 * the same order. Index 0 is the top banner. The container listens to that banner's view-all link,
 * and after every change updateContainer() recomputes visibility. In last-message-only mode the
 * other banners show only while the top one is expanded; otherwise every banner is shown. With no
 * messages the container hides itself.
 */
package com.ibm.tenx.ui.notification;

import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;

import java.util.ArrayList;
import java.util.List;

public class SimpleBannerContainer extends VerticalPanel implements BannerContainer, ActionListener
{
   /**
    * Newest first, matching the order of the panel children; index 0 is always the top banner
    * while the list is non-empty.
    */
   private List<BannerMessage> _bannerMessageList = new ArrayList<BannerMessage>();

   private boolean _displayLastMessageOnly = true;

   /**
    * Kept in step with element 0 of the list by updateTopBannerMessage(), and also remembered so
    * its link listener can be detached later.
    */
   private BannerMessage _topBannerMessage;

   public SimpleBannerContainer()
   {
      addStyle(SimpleBannerContainer.class.getSimpleName());
      // With an empty list this hides the container until the first message arrives.
      updateContainer();
   }

   public void addBannerMessage(BannerMessage bannerMessage)
   {
      // Inserting at index 0 in both the list and the panel makes the new message the top banner.
      _bannerMessageList.add(0, bannerMessage);
      add(bannerMessage, 0);

      // The top banner must be updated first, because updateContainer() reads it.
      updateTopBannerMessage();
      updateContainer();

      bannerMessage.setBannerContainer(this);
   }

   public void removeBannerMessage(BannerMessage bannerMessage)
   {
      _bannerMessageList.remove(bannerMessage);
      remove(bannerMessage);

      updateTopBannerMessage();
      updateContainer();

      bannerMessage.setBannerContainer(null);
   }

   protected void updateContainer()
   {
      // Example: after adding A, B and C, the list is [C, B, A]. C shows a view-all link, and B
      // and A are visible only while C is expanded.
      if (_bannerMessageList.size() > 0)
      {
         if (_displayLastMessageOnly)
         {
            _topBannerMessage.setVisible(true);
            int bannerMessageSize = _bannerMessageList.size();

            if (bannerMessageSize > 1) // if there is more than 1 message in the _bannerMessageList
            {
               for (int messageIndex = 1; messageIndex < bannerMessageSize; messageIndex++)
               {
                  BannerMessage currentBannerMessage = _bannerMessageList.get(messageIndex);
                  currentBannerMessage.getViewAllHyperlink().setVisible(false);
                  currentBannerMessage.setVisible(_topBannerMessage.isExpanded());
               }
            }
            else
            {
               // if there is only one message in the _bannerMessageList
               // no need for collapsible functionality
               _topBannerMessage.setExpanded(false);
            }

            _topBannerMessage.getViewAllHyperlink().setVisible(bannerMessageSize > 1);
         }
         else
         {
            // Showing all messages makes the view-all links pointless, so every link is hidden.
            for (int messageIndex = 0; messageIndex < _bannerMessageList.size(); messageIndex++)
            {
               BannerMessage currentBannerMessage = _bannerMessageList.get(messageIndex);
               currentBannerMessage.getViewAllHyperlink().setVisible(false);
               currentBannerMessage.setVisible(true);
            }
         }
         setVisible(true);
      }
      else
      // If there are no messages to display then hide the container.
      {
         setVisible(false);
      }
   }

   /**
    * Moves this container's link listener from the old top banner to the new one. It carries over
    * the old top banner's expanded state, so removing the top banner keeps the current expand or
    * collapse choice.
    */
   private void updateTopBannerMessage()
   {
      boolean expandedState = false;
      if (_topBannerMessage != null)
      {
         _topBannerMessage.getViewAllHyperlink().removeActionListener(this);
         expandedState = _topBannerMessage.isExpanded();
      }

      if (_bannerMessageList.size() > 0)
      {
         _topBannerMessage = _bannerMessageList.get(0);
         _topBannerMessage.getViewAllHyperlink().addActionListener(this);
         _topBannerMessage.setExpanded(expandedState);
      }
      else
      {
         _topBannerMessage = null;
      }
   }

   /**
    * First clears each banner's container reference, then empties the panel and the list. The
    * final update hides the container.
    */
   public void clearBannerMessages()
   {
      for (BannerMessage bannerMessage : _bannerMessageList)
      {
         bannerMessage.setBannerContainer(null);
      }

      removeAll();
      _bannerMessageList.clear();
      updateContainer();
   }

   public List<BannerMessage> getBannerMessages()
   {
      // Returns the internal list itself, so callers see later changes and changes they make
      // affect this container.
      return _bannerMessageList;
   }

   public boolean shouldDisplayLastMessageOnly()
   {
      return _displayLastMessageOnly;
   }

   public void setDisplayLastMessageOnly(boolean lastMessageOnly)
   {
      if (lastMessageOnly != _displayLastMessageOnly)
      {
         _displayLastMessageOnly = lastMessageOnly;
         updateContainer();
      }
   }

   /**
    * Only the current top banner's link triggers an update here; BannerMessage handles its own
    * clicks and the close button separately.
    */
   public void onActionPerformed(ActionEvent e)
   {
      if (_topBannerMessage != null && e.getSource() == _topBannerMessage.getViewAllHyperlink())
      {
         updateContainer();
      }

   }
}
