package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

/**
 * Describes the font attributes of a text component.
 */
public class Font implements ComponentProperty {
  /**
   * A plain or default style.
   */
  public static final int PLAIN = 0x00;

  /**
   * A bold style.
   */
  public static final int BOLD = 0x01;

  /**
   * An italic style.
   */
  public static final int ITALIC = 0x02;

  /**
   * An underline style.
   */
  public static final int UNDERLINE = 0x04;

  private FontFamily _family;
  /**
   * Bit set of BOLD, ITALIC and UNDERLINE; -1 means unspecified, which merge and toValue treat as
   * "leave as is".
   */
  private int _style;
  private Extent _size;

  /**
   * Represents the font families available.
   */
  public static enum FontFamily {
    /**
     * Arial.
     */
    ARIAL("Arial, \"Helvetica Neue\", Helvetica, sans-serif"),

    /**
     * Courier New.
     */
    COURIER_NEW("\"Courier New\", Courier, \"Lucida Sans Typewriter\", \"Lucida Typewriter\", monospace"),

    /**
     * Georgia.
     */
    GEORGIA("Georgia, Times, \"Times New Roman\", serif"),

    /**
     * Helvetica.
     */
    HELVETICA("\"Helvetica Neue\", Helvetica, Arial, sans-serif"),

    /**
     * Monospace.
     */
    MONOSPACE("monospace"),

    /**
     * Sans-serif.
     */
    SANS_SERIF("sans-serif"),

    /**
     * Serif.
     */
    SERIF("serif"),

    /**
     * Times New Roman
     */
    TIMES_NEW_ROMAN("TimesNewRoman, \"Times New Roman\", Times, Baskerville, Georgia, serif"),

    /**
     * Verdana
     */
    VERDANA("Verdana, Geneva, sans-serif"),;

    private String _name;

    private FontFamily(String name) {
      _name = name;
    }

    /**
     * Get the font names associated with the font family.
     * 
     * @return the font names
     */
    public String getName() {
      return _name;
    }
  }

  /**
   * Creates a new font with the specified style.
   * 
   * @param style
   */
  public Font(int style) {
    // -1 for size is not positive, so no size is set.
    this(null, style, -1);
  }

  /**
   * Creates a new font with the specified size.
   * 
   * @param size
   */
  public Font(Extent size) {
    // -1 marks the style as unspecified, so toValue emits no weight, decoration or style.
    this(null, -1, size);
  }

  /**
   * Creates a new font with the specified style and size.
   * 
   * @param style
   * @param size
   */
  public Font(int style, int size) {
    this(null, style, size);
  }

  /**
   * Creates a new font with the specified style and size.
   * 
   * @param style
   * @param size
   */
  public Font(int style, Extent size) {
    this(null, style, size);
  }

  /**
   * Creates a new font with the specified style and size.
   * 
   * @param family
   * @param style
   * @param size
   */
  public Font(FontFamily family, int style, int size) {
    // A bare int size is taken as pixels.
    this(family, style, new Extent(size));
  }

  /**
   * Creates a new font with the specified style and size.
   * 
   * @param family
   * @param style
   * @param size
   */
  public Font(FontFamily family, int style, Extent size) {
    _family = family;
    _style = style;
    // Sizes of zero or less, including AUTO, are dropped and leave the size unset.
    if (size != null && size.getValue() > 0) {
      _size = size;
    }
  }

  /**
   * Gets the font family.
   * 
   * @return the font family
   */
  public FontFamily getFontFamily() {
    return _family;
  }

  /**
   * Gets whether the font is plain.
   * 
   * @return <code>true</code> if the font is plain
   */
  public boolean isPlain() {
    // Checks for exactly PLAIN (0); an unspecified style of -1 is not plain.
    return _style == PLAIN;
  }

  /**
   * Gets whether the font is bold.
   * 
   * @return <code>true</code> if the font is bold
   */
  public boolean isBold() {
    // With style -1 all bits are set, so these checks read true; toValue skips them in that case.
    return (_style & BOLD) != 0;
  }

  /**
   * Gets whether the font is italic.
   * 
   * @return <code>true</code> if the font is italic
   */
  public boolean isItalic() {
    return (_style & ITALIC) != 0;
  }

  /**
   * Gets whether the font is underlined.
   * 
   * @return <code>true</code> if the font is underlined
   */
  public boolean isUnderline() {
    return (_style & UNDERLINE) != 0;
  }

  /**
   * Gets the size.
   * 
   * @return the size
   */
  public Extent getSize() {
    return _size;
  }

  /**
   * Merges the attriubutes of this font with another font.
   * 
   * @param that
   */
  public void merge(Font that) {
    // Family and size from the other font win whenever it sets them.
    if (that.getSize() != null) {
      _size = that.getSize();
    }

    if (that.getFontFamily() != null) {
      _family = that.getFontFamily();
    }

    // Styles combine by OR, e.g. BOLD merged with ITALIC gives 0x03; merging PLAIN resets to 0
    // instead of combining.
    if (_style == -1) {
      _style = that._style;
    } else if (that._style != -1) {
      if (that._style == PLAIN) {
        _style = PLAIN;
      } else {
        _style |= that._style;
      }
    }
  }

  @Override
  public Value toValue() {
    // Carries the font as a set of CSS property values.
    ComponentValues values = new ComponentValues("-1",
        ComponentType.NVC);
    if (_family != null) {
      values.set("font-family", new StringValue(_family.getName()));
    }
    // With a known style all three CSS properties are always written, resetting inherited bold,
    // italic or underline.
    if (_style != -1) {
      if (isBold()) {
        values.set("font-weight", new StringValue("bold"));
      } else {
        values.set("font-weight", new StringValue("normal"));
      }

      if (isUnderline()) {
        values.set("text-decoration", new StringValue("underline"));
      } else {
        values.set("text-decoration", new StringValue("none"));
      }

      if (isItalic()) {
        values.set("font-style", new StringValue("italic"));
      } else {
        values.set("font-style", new StringValue("normal"));
      }
    }

    if (_size != null) {
      values.set("font-size", _size.toValue());
    }

    return values;
  }
}
