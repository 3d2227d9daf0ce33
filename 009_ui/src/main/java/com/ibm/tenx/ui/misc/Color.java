/*
 * Represents a color as one string: either a string given directly, or one built from red, green
 * and blue components, with an rgba form when alpha is not 1.0. A static block runs after every
 * named constant is created. It registers each constant under its field name, which gives each one
 * a name and lets getColor and getColors find them. Serialization writes a named constant as a
 * small proxy that holds only its name, and reading it back looks that name up again, so the
 * shared constant instance is returned.
 */
package com.ibm.tenx.ui.misc;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//CHECKSTYLE:OFF
/**
 * A wrapper type for colors used by by 10x.  These can be specified as a color string (e.g. a
 * hexadecimal value) or as rgb / rgba components.
 */
public class Color implements ComponentProperty, Comparable<Color>
{
  
  /**
   * Constants built from components are stored as hex strings, so BLACK holds "#000000"; the
   * others keep the string they are given.
   */
  public static final Color BLACK = new Color(0, 0, 0);
  public static final Color BLACK0 = new Color("#F1F1F2");
  public static final Color BLACK1 = new Color("#E6E7E8");
  public static final Color BLACK2 = new Color("#D0D2D3");
  public static final Color BLACK3 = new Color("#BBBDBF");
  public static final Color BLACK4 = new Color("#A6A8AB");
  public static final Color BLACK5 = new Color("#929497");
  public static final Color BLACK6 = new Color("#808184");
  public static final Color BLACK7 = new Color("#6D6E70");
  public static final Color BLACK8 = new Color("#58595B");
  public static final Color BLACK9 = new Color("#404041");
  public static final Color BLACK10 = new Color("#231F20");

  public static final Color BLUE = new Color(0, 0, 255);
  public static final Color BLUE1 = new Color("#82D1F5");
  public static final Color BLUE2 = new Color("#00B0DA");
  public static final Color BLUE3 = new Color("#00B2EF");
  public static final Color BLUE4 = new Color("#008ABF");
  public static final Color BLUE5 = new Color("#00648D");
  public static final Color BLUE6 = new Color("#003F69");

  public static final Color COOLGRAY0 = new Color("#EFEFF1");
  public static final Color COOLGRAY1 = new Color("#E3E4E6");
  public static final Color COOLGRAY2 = new Color("#CDCED2");
  public static final Color COOLGRAY3 = new Color("#B8BABE");
  public static final Color COOLGRAY4 = new Color("#A4A6AB");
  public static final Color COOLGRAY5 = new Color("#929399");
  public static final Color COOLGRAY6 = new Color("#808287");
  public static final Color COOLGRAY7 = new Color("#6E6E73");
  public static final Color COOLGRAY8 = new Color("#5F5F63");
  public static final Color COOLGRAY9 = new Color("#4C4D53");
  public static final Color COOLGRAY10 = new Color("#393A3F");

  public static final Color CYAN = new Color(0, 255, 255);
  public static final Color DARK_GRAY = new Color(64, 64, 64);
  public static final Color GRAY = new Color(128, 128, 128);
  public static final Color GREEN = new Color(0, 255, 0);
  public static final Color GREEN1 = new Color("#8CC63F");
  public static final Color GREEN2 = new Color("#17AF4B");
  public static final Color GREEN3 = new Color("#008A52");
  public static final Color LIGHT_GRAY = new Color(192, 192, 192);
  public static final Color MAGENTA = new Color(255, 0, 255);
  public static final Color OLIVE1 = new Color("#A5A215");
  public static final Color OLIVE2 = new Color("#838329");
  public static final Color OLIVE3 = new Color("#594F13");
  public static final Color ORANGE = new Color(255, 200, 0);
  public static final Color ORANGE1 = new Color("#F19027");
  public static final Color ORANGE2 = new Color("#DD731C");
  public static final Color ORANGE3 = new Color("#B8461B");
  public static final Color PINK = new Color(255, 175, 175);
  public static final Color PINK1 = new Color("#F389AF");
  public static final Color PINK2 = new Color("#EE3D96");
  public static final Color PINK3 = new Color("#BA006E");
  public static final Color PURPLE1 = new Color("#AB1A86");
  public static final Color PURPLE2 = new Color("#7F1C7D");
  public static final Color PURPLE3 = new Color("#3B0256");
  public static final Color RED = new Color(255, 0, 0);
  public static final Color RED1 = new Color("#F04E37");
  public static final Color RED2 = new Color("#D9182D");
  public static final Color RED3 = new Color("#A91024");
  /**
   * Declared among the constants but, like them, initialized before the static block below runs,
   * so it is non-null when the block fills it; its keys are field names.
   */
  private static final Map<String, Color> s_colorsByName = new HashMap<String, Color>();
  public static final Color TEAL1 = new Color("#00A6A0");
  public static final Color TEAL2 = new Color("#007670");
  public static final Color TEAL3 = new Color("#006059");
  public static final Color WARMGRAY0 = new Color("#F5F5F5");
  public static final Color WARMGRAY1 = new Color("#E5E5E3");
  public static final Color WARMGRAY2 = new Color("#D0CFCE");
  public static final Color WARMGRAY3 = new Color("#BCBBB9");
  public static final Color WARMGRAY4 = new Color("#A8A7A5");
  public static final Color WARMGRAY5 = new Color("#959492");
  public static final Color WARMGRAY6 = new Color("#83827F");
  public static final Color WARMGRAY7 = new Color("#72716E");
  public static final Color WARMGRAY8 = new Color("#605F5C");
  public static final Color WARMGRAY9 = new Color("#4D4C48");
  public static final Color WARMGRAY10 = new Color("#383633");
  public static final Color WHITE = new Color(255, 255, 255);
  public static final Color YELLOW = new Color(255, 255, 0);
  public static final Color YELLOW1 = new Color("#FFE14F");
  public static final Color YELLOW2 = new Color("#FFCF01");
  public static final Color YELLOW3 = new Color("#FDB813");

  
  // initialize the s_colorsByName lookup
  static
  {
    // getDeclaredFields also returns the String fields and the map, which the type test skips;
    // only fields whose declared type is Color pass.
    for (Field f : Color.class.getDeclaredFields())
    {
      // for each static constant of type Color 
      if (f.getType() == Color.class)
      {
        try
        {
          String name = f.getName();
          // Passing null works because the fields are static; setting the name below is what makes
          // getName return "ORANGE1" instead of "#F19027" for that constant.
          Color c = (Color)f.get(null);
          // set the name of the color
          c.setName(name);
          // add the color to our lookup
          s_colorsByName.put(name, c);
        }
        catch (IllegalArgumentException e)
        {
          throw new BaseRuntimeException(e);
        }
        catch (IllegalAccessException e)
        {
          throw new BaseRuntimeException(e);
        }
      }
    }
  }
  
  
  /**
   * Returns a color constant defined in the {@link Color} class.  This can be used if you need to 
   * retrieve a static {@link Color} instance by name.
   * @param name the name of the static {@link Color} constant (i.e. "ORANGE1")
   * @return the {@link Color} object by the given name
   */
  public static Color getColor(String name)
  {
    // The lookup is by exact, case-sensitive field name: "ORANGE1" is found, while "orange1" or a
    // color string such as "#F19027" is not.
    Color c = s_colorsByName.get(name);
    if (c == null)
    {
      // A null or unknown name ends here with an exception rather than a null return.
      throw new BaseRuntimeException("Unrecognized color: " + name);
    }
    return c;
  }

  /**
   * Returns all of the pre-defined colors as a sorted collection of {@link Color} objects.
   * 
   * @return  a sorted list of all defined {@link Color} objects
   */
  public static Collection<Color> getColors()
  {
    // Builds a new list on each call, so callers may change it without touching the registry.
    List<Color> colors = new ArrayList<Color>(s_colorsByName.values());
    // Sorting uses compareTo, which compares names as strings, so "BLACK10" sorts before "BLACK2".
    Collections.sort(colors);
    return colors;
  }

  /**
   * Holds the hex, rgba or caller-supplied string; equals, hashCode, toValue and toString all read
   * it.
   */
  public String _color;
  private String _name;

  public Color(int red, int green, int blue)
  {
    this(red, green, blue, 1.0);
  }

  public Color(int red, int green, int blue, double alpha)
  {
    StringBuffer color = new StringBuffer();
    // Any alpha other than exactly 1.0 keeps decimal components, so new Color(0, 0, 0, 0.5) yields
    // "rgba(0,0,0,0.5)".
    if (alpha != 1.0)
    {
      color.append("rgba(");
      color.append(red);
      color.append(',');
      color.append(green);
      color.append(',');
      color.append(blue);
      color.append(',');
      color.append(alpha);
      color.append(')');
    }
    else
    {
      color.append("#");

      // Each component becomes two upper-case hex digits: 200 gives "c8", then "C8", and 0 gives
      // "0", padded to "00", so new Color(255, 200, 0) yields "#FFC800".
      String hex = Integer.toHexString(red);
      if (hex.length() < 2)
      {
        color.append("0");
      }
      color.append(hex.toUpperCase());

      hex = Integer.toHexString(green);
      if (hex.length() < 2)
      {
        color.append("0");
      }
      color.append(hex.toUpperCase());

      hex = Integer.toHexString(blue);
      if (hex.length() < 2)
      {
        color.append("0");
      }
      color.append(hex.toUpperCase());
    }

    _color = color.toString();
  }

  public Color(String color)
  {
    // The string is stored as given, with no parsing or checking.
    _color = color;
  }

  @Override
  public int compareTo(Color that)
  {
    // A null argument compares as equal rather than throwing.
    if (that == null)
    {
      return 0;
    }
    else
    {
      // Orders by getName, so constants sort by field name and other colors by their color string.
      return getName().compareTo(that.getName());
    }
  }

  @Override
  public boolean equals(Object that)
  {
    // Two colors are equal when their color strings match, whatever their names.
    if (that instanceof Color)
    {
      // hashCode below is derived from the same color string.
      return _color.equals(((Color)that).getColor());
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return _color == null ? 0 : _color.hashCode();
  }

  public String getColor()
  {
    return _color;
  }

  public String getName()
  {
    // Falls back to the color string for colors that were not registered as constants.
    if (_name == null)
    {
      return getColor();
    }
    return _name;
  }

  private void setName(String name)
  {
    _name = name;
  }

  @Override
  public Value toValue()
  {
    return new StringValue(_color);
  }
  
  /**
   * Java serialization calls this before writing the object; an unnamed color has a null name,
   * which the registry does not contain, so such colors are written as themselves.
   */
  @SuppressWarnings("unused")
  private Object writeReplace()
  {
    // if this is one of the base colors, just serialize the information needed to look up the 
    // color on the client side so that we'll just use the base color already loaded into the 
    // client JVM
    if (s_colorsByName.containsKey(_name))
    {
      return new ColorProxy(_name);
    }
    return this;
  }

  @Override
  public String toString()
  {
    return getColor();
  }
  
  /**
   * Written in place of a registered constant; it carries just the constant name.
   */
  private static final class ColorProxy implements Serializable
  {
    private String _name;
    
    private ColorProxy(String name)
    {
      _name = name;
    }
    
    @SuppressWarnings("unused")
    private Object readResolve()
    {
      // Java serialization calls this after reading and replaces the proxy with the registered
      // instance, so identity checks such as c == Color.BLACK still hold after a round trip.
      return Color.getColor(_name);
    }
  }
}
