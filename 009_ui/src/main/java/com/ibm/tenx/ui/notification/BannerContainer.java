/*
 * Holds a list of banner messages, lets callers add, remove or clear them, and switches between
 * showing only the latest message and showing all.
 */
package com.ibm.tenx.ui.notification;

import java.util.List;

public interface BannerContainer
{
   void addBannerMessage(BannerMessage message);

   void removeBannerMessage(BannerMessage message);

   void clearBannerMessages();

   List<BannerMessage> getBannerMessages();

   boolean shouldDisplayLastMessageOnly();

   void setDisplayLastMessageOnly(boolean topMessageOnly);
}
