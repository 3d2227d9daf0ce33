package com.ibm.tenx.core.log;

import com.ibm.tenx.core.i18n.EnglishMessage;
import com.ibm.tenx.core.i18n.Message;

import java.util.Locale;

import org.apache.logging.log4j.Level;

/**
 * A message written to the log, identified by a message ID (e.g. "GORUI0100E"). The text is looked
 * up by key in the resource bundles like any {@link Message}; without a translation the English
 * fallback text is used.
 */
public class LogMessage extends EnglishMessage
{
  private String _messageID;

  /**
   * A message with the given text and no ID or key.
   */
  public LogMessage(String text)
  {
    super(text);
  }

  /**
   * @param messageID the message ID, or null
   * @param key the bundle key, or null (set by {@link #init(Class)} for constants)
   * @param fallbackText the English text used when no translation is found
   */
  public LogMessage(String messageID, String key, String fallbackText)
  {
    this(messageID, key, fallbackText, (Object[])null);
  }

  /**
   * @param messageID the message ID, or null
   * @param key the bundle key, or null (set by {@link #init(Class)} for constants)
   * @param fallbackText the English text used when no translation is found
   * @param args the arguments for the {0}, {1}... placeholders
   */
  public LogMessage(String messageID, String key, String fallbackText, Object... args)
  {
    super(key, fallbackText, args);
    _messageID = messageID;
  }

  /**
   * Sets the key of every LogMessage constant of the given class that has none to the fully
   * qualified constant name, e.g. "com.ibm.tenx.ui.LogMessages.PAGE_NOT_FOUND".
   */
  public static void init(Class<?> clazz)
  {
    Message.initKeys(clazz);
  }

  public String getMessageID()
  {
    return _messageID;
  }

  public void setMessageID(String messageID)
  {
    _messageID = messageID;
  }

  /**
   * Keeps the message ID and the fallback text when arguments are given or the case changed.
   */
  @Override
  public Message createNewMessage(String key, Object... args)
  {
    return new LogMessage(_messageID, key, getText(), args);
  }

  /**
   * @param level the level the message is logged at
   * @return the log line: the message ID (if any) followed by the text translated with the JVM
   *         default locale
   */
  public String toString(Level level)
  {
    String text = translate(Locale.getDefault());
    if (_messageID == null)
    {
      return text;
    }
    return _messageID + ": " + text;
  }
}
