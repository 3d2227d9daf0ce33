package com.ibm.tenx.core.i18n;

import com.ibm.icu.text.MessageFormat;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.SortUtil;
import com.ibm.tenx.core.util.StringUtil;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * A message type that is internationalized.
 */
public class Message implements Comparable<Message>, Serializable
{
  /**
   * Shared by every Message; setMessageManager replaces it for all instances.
   */
  private static MessageManager s_msgMgr = new DefaultMessageManager();

  private String _key;
  private Object[] _args;
  private boolean _upperCase;
  private boolean _lowerCase;

  public Message(String key)
  {
    this(key, (Object[])null);
  }

  /**
   * Creates a message without a key.
   */
  public Message()
  {
    this(null, (Object[])null);
  }

  public Message(String key, Object... args)
  {
    _key = key;
    _args = args;
    // A single array or ArrayList argument is spread into the argument list, so args(list) formats
    // like args(a, b).
    if((_args != null) && (_args.length == 1))
    {
      if(_args[0] instanceof Array)
      {
        _args = (Object[])_args[0];
      }
      else if(_args[0] instanceof ArrayList)
      {
        _args = ((ArrayList)_args[0]).toArray();
      }
    }
  }


  /**
   * Append another message (or text) to this Message object.
   *
   * @param msg
   *          a message or text
   * @return an appended message object
   */
  public Message append(Object msg)
  {
    if (msg == null)
    {
      throw new IllegalArgumentException();
    }

    // If it's a null message then append msg.
    if (_key == null && !(this instanceof EnglishMessage && ((EnglishMessage) this).getText() != null))
    {
      if (msg instanceof Message)
      {
        return (Message) msg;
      }
      else
      {
        return createNewMessage(msg.toString());
      }
    }

    // Otherwise do a regular concat.
    return new EnglishMessage("{0}{1}").args(this, msg);
  }

  /**
   * Create and return a new Message that is the same as this Message but with
   * the given arguments.
   *
   * @param args
   *          the arguments
   * @return an argument substituted message
   */
  public Message args(Object... args)
  {
    return createNewMessage(_key, args);
  }

  /**
   * Get the arguments.
   *
   * @return the arguments
   */
  public Object[] getArgs()
  {
    return _args;
  }

  /**
   * Get the key.
   *
   * @return the key
   */
  public String getKey()
  {
    return _key;
  }

  /**
   * Get the text used when no translation is found for the key.
   *
   * @return the fallback text, or null if the key itself is the fallback
   */
  public String getFallbackText()
  {
    return null;
  }

  /**
   * Set the key.
   *
   * @param key
   *          the key to use
   */
  private void setKey(String key)
  {
    _key = key;
  }

  /**
   * Create a new instance of Message using the given key and args.
   *
   * @param key
   *          the key
   * @param args
   *          the arguments
   * @return a new message
   */
  protected Message createNewMessage(String key, Object... args)
  {
    return new Message(key, args);
  }

  /**
   * Translate the Message to a String in the locale defined by the current
   * Context.
   *
   * @return the translated string
   */
  public String translate()
  {
    return translate(Context.currentContext().getLocale());
  }

  /**
   * @param locale, a locale to translate to
   * @return the translated string
   */
  public String translate(Locale locale)
  {
    String text = translateText(locale);
    text = changeCase(text);
    return text;
  }

  protected String translateText(Locale locale)
  {
     String text = s_msgMgr.getText(this, locale);
     if (text == null)
     {
       // If not English, try English
       if (!locale.getLanguage().equals("en"))
       {
         text = s_msgMgr.getText(this, Locale.ENGLISH);
       }

      // If no translation is found, fall back to the text of an
      // EnglishMessage or to the key itself
      if (text == null)
      {
        if (this instanceof EnglishMessage)
        {
          text = ((EnglishMessage) this).getText();

          if (text == null)
          {
            return null;
          }
        } else
        {
          // With no translation in any language, the key itself becomes the text, after argument
          // substitution.
          text = _key;
        }
      }
      String result = replaceArgs(text, _args, locale);
      return result;

     }
     return replaceArgs(text, _args, locale);
  }

  protected String changeCase(String text)
  {
    if (_upperCase)
    {
      text = text.toUpperCase();
    }
    else if (_lowerCase)
    {
      text = text.toLowerCase();
    }
    return text;
  }

  /**
   * Appends the ellipsis suffix to this message.
   *
   * @return an appended message object
   */
  public Message ellipsis()
  {
    return CoreMessages.X_ELLIPSIS.args(this);
  }

  /**
   * Convert translated text to lower case.
   *
   * @return a lower cased message object
   */
  public Message toLowerCase()
  {
    Message msg = createNewMessage(_key, _args);
    msg._lowerCase = true;
    return msg;
  }

  /**
   * Convert translated text to upper case.
   *
   * @return an upper cased message object
   */
  public Message toUpperCase()
  {
    Message msg = createNewMessage(_key, _args);
    msg._upperCase = true;
    return msg;
  }

  /**
   * @see Comparable#compareTo(Object)
   */
  @Override
  public int compareTo(Message that)
  {
    // A null argument counts as equal, not as smaller.
    if (that == null)
    {
      return 0;
    }
    return SortUtil.compare(translate(), that.translate());
  }

  /**
   * Replaces the text in message "{x}" instance with the string representation for the arguments.
   *
   * @param text
   *          the text
   * @param args
   *          the arguments
   * @return the substituted text
   */
  protected static String replaceArgs(String text, Object[] args)
  {
    return replaceArgs(text, args, null);
  }

  protected static String replaceArgs(String text, Object[] args, Locale locale)
  {
    if (args == null || args.length == 0)
    {
      return text;
    }

    int size = args.length;
    Object[] formatArgs = new Object[size];

    for (int i = 0; i < size; i++)
    {
      if (args[i] instanceof Message)
      {
        formatArgs[i] = locale == null ? ((Message) args[i]).translate() : ((Message) args[i]).translate(locale);
      }
      else
      {
        // Messages among the arguments are translated in the locale being formatted, or the
        // current Context locale when none is given.
        formatArgs[i] = StringUtil.toString(args[i], false, true, false);
      }
    }

    if (text != null)
    {
      // ICU MessageFormat treats apostrophes as quotes, so a single quote in text must be doubled
      // to show.
      return MessageFormat.format(text, formatArgs);
    }
    else
    {
      throw new BaseRuntimeException("Can not convert null message.");
    }
  }

  /**
   * Reset the message manager.
   *
   * @param msgMgr
   *          the new message manager
   */
  public static void setMessageManager(MessageManager msgMgr)
  {
    if (msgMgr == null)
    {
      throw new BaseRuntimeException("MessageManager can't be null!");
    }
    else
    {
      s_msgMgr = msgMgr;
    }
  }

  /**
   * Get the message manager.
   *
   * @return the message manager
   */
  public static MessageManager getMessageManager()
  {
    return s_msgMgr;
  }

  /**
   * Get the collection of all messages.
   * @return the collection
   */
  public static Collection<Message> getMessages()
  {
    return s_msgMgr.getMessages();
  }

  /**
   * Sets the key on any Message constants in the given class to use the fully qualified message constant as the key.
   *
   * @param clazz
   *          the class to be initialized
   */
  public static void initKeys(Class<?> clazz)
  {
    for (Field field : clazz.getDeclaredFields())
    {
      if (Message.class.isAssignableFrom(field.getType()))
      {
        try
        {
          // A null instance suits static fields; an instance field throws and is skipped by the
          // catch below.
          final Message msg = (Message) field.get(null);
          // Keys already set are kept, so an explicit key is never overwritten.
          if (msg != null && msg.getKey() == null)
          {
            String key = clazz.getName() + "." + field.getName();
            msg.setKey(key);
          }
        }
        catch (IllegalArgumentException | IllegalAccessException iae)
        {
          // ignored
        }
      }
    }
  }

  @Override
  public String toString()
  {
    // Yields "null" for a message without a key.
    return _key + "";
  }
}
