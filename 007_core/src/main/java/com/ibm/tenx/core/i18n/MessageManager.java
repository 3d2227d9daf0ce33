package com.ibm.tenx.core.i18n;

import java.io.Serializable;
import java.util.Collection;
import java.util.Locale;

/**
 * A message manager is responsible for handling the internationalization of
 * messages. I.E. translate English messages from their source key to a
 * localized string.
 */
public interface MessageManager extends Serializable
{
  /**
   * Gets the localized text for a message in the given language.
   *
   * @param msg
   *          the message to localize
   * @param locale
   *          the locale
   * @return the localized text
   */
  public String getText(Message msg, Locale locale);

  /**
   * Sets the localized text for a message in the given language.
   * @param msg    the message to localize
   * @param locale the locale
   * @param text   the localized text
   */
  public void setText(Message msg, Locale locale, String text);

  /**
   * Fetch a collection of all messages,
   * usually from some established operating base for messages
   * @return a collection of messages
   */
  public Collection<Message> getMessages();

}
