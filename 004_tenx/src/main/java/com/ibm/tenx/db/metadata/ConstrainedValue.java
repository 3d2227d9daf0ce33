/*
 * Holds a code and display pair that belongs to an attribute definition. The translated display
 * comes from a message whose key is the parent attribute's message key prefix plus the raw display
 * text, and the display itself serves as the English fallback. Ordering and toString use the
 * translated display.
 */
package com.ibm.tenx.db.metadata;

import com.ibm.tenx.core.i18n.EnglishMessage;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.SortUtil;
import com.ibm.tenx.db.metadata.property.StringProperty;

public class ConstrainedValue extends MetadataElement {

  /** Code **/

  public static final StringProperty CODE = new StringProperty(MetadataType.CONSTRAINED_VALUE,
      "code",
      MetadataMessages.CODE, true, 100);

  /** Display **/

  public static final StringProperty DISPLAY = new StringProperty(MetadataType.CONSTRAINED_VALUE,
      "display",
      MetadataMessages.DISPLAY, true, 100);
  
  /**
   * Built on first use and never rebuilt, so calling setDisplay afterwards does not change the
   * translated text.
   */
  private Message _msg;

  public ConstrainedValue(MetadataRepository repository) {
    this(repository, null, null);
  }

  public ConstrainedValue(MetadataRepository repository, String code, String display) {
    super(MetadataType.CONSTRAINED_VALUE, repository);

    setCode(code);
    setDisplay(display);
  }

  @Override
  public void setDefaults() {
    super.setDefaults();

    // Defaults are empty strings, not null.
    setCode("");
    setDisplay("");
  }

  public String getCode() {
    return getValue(CODE);
  }

  public void setCode(String code) {
    setValue(CODE, code);
  }

  public String getDisplay() {
    return getDisplay(true);
  }

  public String getDisplay(boolean translated) {
    if (translated) {
      return getDisplayMessage().translate();
    }
    else {
      return getValue(DISPLAY);
    }
  }
  
  /**
   * The parent must be an AttributeDefinition, or the cast throws. Example: prefix "p" and display
   * "Open" give key "p.Open" with English text "Open".
   */
  public synchronized Message getDisplayMessage() {
    if (_msg == null) {
      String display = getValue(DISPLAY);
      AttributeDefinition attribute = (AttributeDefinition) getParent();
      String msgKey = attribute.getMessageKeyPrefix() + "." + display;
      _msg = new EnglishMessage(msgKey, display, new Object[0]);
    }
    return _msg;
  }

  public void setDisplay(String display) {
    setValue(DISPLAY, display);
  }

  public boolean isTrueValue() {
    // Compares the raw, untranslated display after trimming, ignoring case; " TRUE " counts as
    // true.
    return (getDisplay(false) != null && getDisplay(false).trim().equalsIgnoreCase("true"));
  }

  @Override
  public int compareTo(Object that) {
    // Returns 0 when either translated display is null, or when the other object is null or not a
    // ConstrainedValue, so those pairs compare as equal.
    if (getDisplay() == null || that == null || !(that instanceof ConstrainedValue) || ((ConstrainedValue)that).getDisplay() == null) {
      return 0;
    }
    return SortUtil.compare(getDisplay(), ((ConstrainedValue)that).getDisplay());
  }

  @Override
  public String toString() {
    // Uses the translated display, not the raw one.
    return getCode() + "=" + getDisplay();
  }

}
