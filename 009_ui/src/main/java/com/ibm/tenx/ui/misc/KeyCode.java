package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.value.IntegerValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Representation of key codes for use with key-pressed listeners.
 */
public class KeyCode implements ComponentProperty
{
  /**
   * Holds only the constants declared below, keyed by code; other codes get fresh unregistered
   * instances.
   */
  private static final Map<Integer, KeyCode> s_keyCodesByCode = new HashMap<Integer, KeyCode>();

  private static boolean s_frozen;

  /** The alt key. **/
  public static final KeyCode ALT = new KeyCode(18);

  /** The backspace key. **/
  public static final KeyCode BACKSPACE = new KeyCode(8);

  /** The control key. **/
  public static final KeyCode CTRL = new KeyCode(17);

  /** The delete key. **/
  public static final KeyCode DELETE = new KeyCode(46);

  /** The down arrow key. **/
  public static final KeyCode DOWN = new KeyCode(40);

  /** The end key. **/
  public static final KeyCode END = new KeyCode(35);

  /** The enter key. **/
  public static final KeyCode ENTER = new KeyCode(13);

  /** The escape key. **/
  public static final KeyCode ESCAPE = new KeyCode(27);

  /** The home key. **/
  public static final KeyCode HOME = new KeyCode(36);

  /** The left arrow key. **/
  public static final KeyCode LEFT = new KeyCode(37);

  /** The page down key. **/
  public static final KeyCode PAGEDOWN = new KeyCode(34);

  /** The page up key. **/
  public static final KeyCode PAGEUP = new KeyCode(33);

  /** The right arrow key. **/
  public static final KeyCode RIGHT = new KeyCode(39);

  /** The shift key. **/
  public static final KeyCode SHIFT = new KeyCode(16);

  /** The space key. **/
  public static final KeyCode SPACE = new KeyCode(32);

  /** The tab key. **/
  public static final KeyCode TAB = new KeyCode(9);

  /** The up arrow key. **/
  public static final KeyCode UP = new KeyCode(38);

  private int _code;

  // only the constants above are registered; later instances are not
  static
  {
    // Runs after every constant initializer above, so it must stay below them or constants would
    // go unregistered.
    s_frozen = true;
  }

  private KeyCode(int code)
  {
    _code = code;

    if (!s_frozen)
    {
      s_keyCodesByCode.put(code, this);
    }
  }

  public int getCode()
  {
    return _code;
  }

  public static KeyCode getKeyCode(int code)
  {
    KeyCode keyCode = s_keyCodesByCode.get(code);
    if (keyCode == null)
    {
      // Unknown codes yield a new instance each call; equals and hashCode compare by code, so
      // these still match registered ones.
      return new KeyCode(code);
    }
    else
    {
      return keyCode;
    }
  }

  @Override
  public Value toValue()
  {
    return new IntegerValue(_code);
  }

  @Override
  public int hashCode()
  {
    return _code;
  }

  @Override
  public boolean equals(Object that)
  {
    return (that != null && that instanceof KeyCode && _code == ((KeyCode) that)._code);
  }

  /**
   * Registered constants serialize as a proxy so deserialization returns the shared instance;
   * unregistered codes serialize themselves.
   */
  private Object writeReplace()
  {
    if (s_keyCodesByCode.containsKey(_code))
    {
      return new KeyCodeProxy(_code);
    }
    return this;
  }

  @Override
  public String toString()
  {
    return "KeyCode(" + _code + ")";
  }

  private static final class KeyCodeProxy implements Serializable
  {
    private int _code;

    private KeyCodeProxy(int code)
    {
      _code = code;
    }

    private Object readResolve()
    {
      return s_keyCodesByCode.get(_code);
    }
  }
}
