/*
 * Holds client-side UI strings in one static registry keyed by name, with English defaults that
 * updateMessages can overwrite in place. Every instance built by the two-argument constructor
 * registers itself, so the constant fields and the static block fill the map when the class loads.
 * args makes an unregistered copy whose translate fills {0}, {1}… placeholders. The digits 0 to 9
 * are registered too: format, isDigit and getInt use them to map between numbers and localized
 * digit text, and the month and day helpers read the "month:" and "day:" entries.
 */
package com.ibm.tenx.ui.gwt.shared;

import com.ibm.tenx.ui.gwt.shared.value.HashMapValue;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.HashMap;
import java.util.Map;

public class ClientMessage
{
  /**
   * Declared before the message constants because static initializers run in textual order, and
   * the registering constructor puts into this map; declared lower, it would still be null when
   * the first constant is built.
   */
  private static final Map<String,ClientMessage> s_messagesByKey = new HashMap<String,ClientMessage>();
  
  public static ClientMessage A_SYSTEM_ERROR_HAS_OCCURRED = new ClientMessage("A_SYSTEM_ERROR_HAS_OCCURRED", "A system error has occurred.  Please contact your system administrator.");
  public static ClientMessage DATE_BOX_ICON_TOOLTIP = new ClientMessage("DATE_BOX_ICON_TOOLTIP", "Click to open date picker");
  public static ClientMessage LOADING = new ClientMessage("LOADING", "Loading...");
  public static ClientMessage NETWORK_ERROR = new ClientMessage("NETWORK_ERROR", "We seem to be experiencing some network difficulties.");
  public static ClientMessage ONE_SELECTION = new ClientMessage("ONE_SELECTION", "1 selection");
  public static ClientMessage OK = new ClientMessage("OK", "OK");
  public static ClientMessage PLEASE_WAIT = new ClientMessage("PLEASE_WAIT", "Please wait...");
  public static ClientMessage SELECT_ALL = new ClientMessage("SELECT_ALL", "Select all");
  public static ClientMessage SESSION_HAS_EXPIRED = new ClientMessage("SESSION_HAS_EXPIRED", "Session has expired.");
  public static ClientMessage SESSION_HAS_EXPIRED_DESCRIPTION = new ClientMessage("SESSION_HAS_EXPIRED_DESCRIPTION", "Your session has expired due to inactivity.  Click OK to continue.");
  public static ClientMessage SYSTEM_ERROR = new ClientMessage("SYSTEM_ERROR", "System Error");
  public static ClientMessage TODAY = new ClientMessage("TODAY", "Today");
  public static ClientMessage X_ROWS = new ClientMessage("X_ROWS", "{0} rows");
  public static ClientMessage X_SELECTIONS = new ClientMessage("X_SELECTIONS", "{0} selections");
  public static ClientMessage YOU_HAVE_UNSAVED_CHANGES = new ClientMessage("YOU_HAVE_UNSAVED_CHANGES", "You have unsaved changes.");
 
  static 
  {
    // Registers keys "0" to "9" with themselves as text so they can later be localized; isDigit
    // and getInt expect all ten to exist.
    for(int i = 0; i <= 9; i++)
    {
      new ClientMessage("" + i, "" + i);
    }
    
    // day of week initials
    new ClientMessage("day:1", "S");
    new ClientMessage("day:2", "M");
    new ClientMessage("day:3", "T");
    new ClientMessage("day:4", "W");
    new ClientMessage("day:5", "T");
    new ClientMessage("day:6", "F");
    new ClientMessage("day:7", "S");
    
    // month names
    new ClientMessage("month:0", "January");
    new ClientMessage("month:1", "February");
    new ClientMessage("month:2", "March");
    new ClientMessage("month:3", "April");
    new ClientMessage("month:4", "May");
    new ClientMessage("month:5", "June");
    new ClientMessage("month:6", "July");
    new ClientMessage("month:7", "August");
    new ClientMessage("month:8", "September");
    new ClientMessage("month:9", "October");
    new ClientMessage("month:10", "November");
    new ClientMessage("month:11", "December");
  }
  
  private String _key;
  
  private String _text;
  
  /**
   * Null on registered messages, so their translate returns the text unchanged; only copies made
   * by args set it.
   */
  private String[] _args;
  
  private ClientMessage(String key, String text)
  {
    _key = key;
    _text = text;
    
    s_messagesByKey.put(key, this);
  }
  
  /**
   * Does not register, so a copy with arguments never replaces the registry entry for its key.
   */
  private ClientMessage(String key, String text, String[] args)
  {
    _key = key;
    _text = text;
    
    _args = args;
  }
  
  public String getKey()
  {
    return _key;
  }
  
  public ClientMessage args(String... args)
  {
    return new ClientMessage(_key, _text, args);
  }
  
  /**
   * Replaces each {i} with the i-th argument: "{0} rows" with args("5") gives "5 rows".
   * Placeholders with no matching argument stay as written.
   */
  public String translate()
  {
    if(_args == null)
    {
      return _text;
    }
    
    String text = _text;
    int numArgs = _args.length;
    for(int i = 0; i < numArgs; i++)
    {
      text = text.replace("{" + i + "}", _args[i]);
    }
    
    return text;
  }
  
  /**
   * Anything but a HashMapValue is ignored. Each map value must be a StringValue. Null or blank
   * texts, and keys with no registered message, are skipped, so only known keys change, to their
   * trimmed text.
   */
  public static void updateMessages(Value value)
  {
    if(value instanceof HashMapValue)
    {
      HashMap<?,?> map = ((HashMapValue)value).get();
      for(Object key : map.keySet())
      {
        String text = ((StringValue)map.get(key)).get();
        if(text != null && text.trim().length() > 0)
        {
          ClientMessage msg = s_messagesByKey.get(key);
          if(msg != null)
          {
            msg._text = text.trim();
          }
        }
      }
    }
  }
  
  /**
   * The calendar month, where 0 is January and 11 is December.
   * 
   * @param month Calendar month.
   * @return Localized name of the month.
   */
  public static String getMonthName(int month)
  {
    // An unknown month such as 12 returns the key text "month:12".
    ClientMessage msg = s_messagesByKey.get("month:" + month);
    if(msg == null)
    {
      return "month:" + month;
    }
    
    return msg._text;
  }
  
  /**
   * Gets the 1 character wide string representation of the day of week, starting
   * with Sunday == 0.
   * 
   * @param day 0 = Sunday, 1 = Monday, ...
   * @return Localized initial of the day.
   */
  public static String getDayOfWeekInitial(int day)
  {
    // The keys run day:1 to day:7, so the 0-based day is shifted by one: day 0 reads day:1. An
    // unknown day returns the number itself as text.
    ClientMessage msg = s_messagesByKey.get("day:" + (day + 1));
    if(msg == null)
    {
      return "" + day;
    }
    
    return msg._text;
  }
  
  /**
   * The whole number is looked up first, which always hits for 0 to 9 and for numbers cached
   * earlier. Otherwise each character is mapped through the digit messages and any other
   * character, such as '-', is kept, so -12 with default digits gives "-12". With cacheResult that
   * text is registered under the number's key, so the next call takes the first branch.
   */
  public static String format(int i, boolean cacheResult)
  {
    ClientMessage msg = s_messagesByKey.get("" + i);
    
    String result = "";
    if(msg != null)
    {
      result = msg._text;
    }
    
    if(msg == null)
    {
      String s = "" + i;
      int length = s.length();
      
      StringBuffer sb = new StringBuffer();
      for(int j = 0; j < length; j++)
      {
        msg = s_messagesByKey.get("" + s.charAt(j));
        if(msg == null)
        {
          sb.append(s.charAt(j));
        }
        else
        {
          sb.append(msg._text);
        }
      }
      
      result = sb.toString();
      if(cacheResult)
      {
        msg = new ClientMessage(s, sb.toString());
      } 
    } 
    
    return result;
  }
  
  /**
   * Compares with the current text of each digit message, so after updateMessages it recognizes
   * localized digits rather than ASCII ones.
   */
  public static boolean isDigit(char c)
  {
    String s = "" + c;
    
    for(int i = 0; i <= 9; i++)
    {
      if(s_messagesByKey.get(i + "")._text.equals(s))
      {
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Inverse of the digit mapping: returns the first i whose digit text equals c, and throws for
   * any other character.
   */
  public static int getInt(char c)
  {
    String s = "" + c;
    
    for(int i = 0; i <= 9; i++)
    {
      if(s_messagesByKey.get(i + "")._text.equals(s))
      {
        return i;
      }
    }
    
    throw new RuntimeException("Unrecognized int: " + c);
  }
}
