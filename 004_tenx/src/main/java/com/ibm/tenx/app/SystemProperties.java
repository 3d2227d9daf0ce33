/*
 * Defines the system-wide settings of a Tenx app as one metadata element of type PROPERTIES. Each
 * public static descriptor gives a setting its XML key, group, label and fallback, and the static
 * block then replaces several of those fallbacks and adds descriptions. Instance getters read
 * values through the inherited getValue and getBoolean; many pass the descriptor's repository
 * default as the fallback. The shared instance comes from MetadataManager. Private nested
 * descriptors change how date style, time style and two web-service choices are parsed from
 * attributes or edited in forms.
 */
package com.ibm.tenx.app;

import com.ibm.tenx.core.util.CopyrightUtil;
import com.ibm.tenx.core.util.DateStyle;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.util.TimeStyle;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.DBMessages;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.property.BooleanProperty;
import com.ibm.tenx.db.metadata.property.EnumProperty;
import com.ibm.tenx.db.metadata.property.JavaIdentifierFormat;
import com.ibm.tenx.db.metadata.property.StringProperty;
import com.ibm.tenx.db.metadata.property.TableProperty;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.SingleSelectField;
import com.ibm.tenx.ui.form.field.StringField;

import java.util.ArrayList;
import java.util.List;

/**
 * System level Tenx app properties.
 */
public class SystemProperties
    extends MetadataElement
{
  /**
   * Key "default" in the SYSTEM group. setDefaults sets it to true and isDefault reads it back.
   */
  public static final BooleanProperty DEFAULT = new BooleanProperty(MetadataType.PROPERTIES,
      "default",
      MetadataMessages.SYSTEM,
      MetadataMessages.DEFAULT,
      true);

  public static final StringProperty DEFAULT_COPYRIGHT = new StringProperty(MetadataType.PROPERTIES,
      "copyright",
      MetadataMessages.SYSTEM,
      MetadataMessages.COPYRIGHT,
      true,
      500,
      null,
      StringField.EditorType.POPUP_TEXT_AREA,
      "");
  
  /**
   * The three Swagger descriptors get their real fallbacks ("Product", "1.0" and "Product API") in
   * the static block, not here.
   */
  public static final StringProperty DEFAULT_SWAGGER_TITLE = new StringProperty(MetadataType.PROPERTIES,
	      "SwaggerAPITitle",
	      MetadataMessages.SYSTEM,
	      MetadataMessages.SWAGGER_API_TITLE,
	      true,
	      500,
	      null,
	      StringField.EditorType.POPUP_TEXT_AREA,
	      "");
  
  public static final StringProperty DEFAULT_SWAGGER_VERSION = new StringProperty(MetadataType.PROPERTIES,
	      "SwaggerAPIVersion",
	      MetadataMessages.SYSTEM,
	      MetadataMessages.SWAGGER_API_VERSION,
	      true,
	      500,
	      null,
	      StringField.EditorType.POPUP_TEXT_AREA,
	      "");
  
  public static final StringProperty DEFAULT_SWAGGER_DESCRIPTION = new StringProperty(MetadataType.PROPERTIES,
	      "SwaggerAPIDescription",
	      MetadataMessages.SYSTEM,
	      MetadataMessages.SWAGGER_API_DESCRIPTION,
	      true,
	      500,
	      null,
	      StringField.EditorType.POPUP_TEXT_AREA,
	      "");
  
  /**
   * Holds a comma-separated list of element names. getRequiredMetadata splits it through
   * parseRequires.
   */
  public static final StringProperty REQUIRES = new StringProperty(MetadataType.PROPERTIES,
      "requires",
      MetadataMessages.SYSTEM,
      MetadataMessages.INHERITED_METADATA,
      false);

  /**
   * Holds a comma-separated list of metadata type names. getMetadataFilePerElement splits it into
   * a list.
   */
  public static final StringProperty METADATA_FILE_PER_ELEMENT = new StringProperty(MetadataType.PROPERTIES,
      "metadata-file-per-element",
      MetadataMessages.SYSTEM,
      MetadataMessages.METADATA_FILE_PER_ELEMENT,
      false);

  public static final BooleanProperty CAPITALIZE_ONLY_FIRST_LETTER = new BooleanProperty(MetadataType.PROPERTIES,
      "capitalize-only-first-letter",
      MetadataMessages.SYSTEM,
      MetadataMessages.CAPITALIZE_ONLY_FIRST_LETTER,
      true);

  /**
   * getDataSource falls back to this descriptor's repository default when no value is set.
   */
  public static final StringProperty DATA_SOURCE = new StringProperty(MetadataType.PROPERTIES,
      "data-source",
      MetadataMessages.DEFAULTS,
      MetadataMessages.DATA_SOURCE,
      true,
      30,
      null,
      StringField.EditorType.TEXT_BOX,
      "jdbc/tenx");

  public static final BooleanProperty DEFAULT_CASE_SENSITIVE = new BooleanProperty(MetadataType.PROPERTIES,
      "default-case-sensitive",
      MetadataMessages.DEFAULTS,
      MetadataMessages.CASE_SENSITIVE,
      false);

  public static final StringProperty DEFAULT_ENTITY_PACKAGE = new StringProperty(MetadataType.PROPERTIES,
      "default-entity-package",
      MetadataMessages.DEFAULTS,
      MetadataMessages.ENTITY_PACKAGE,
      true);

  /**
   * This uses a constructor form with no group argument. setDefaults gives it the value "default".
   */
  public static final StringProperty NAME = new StringProperty(MetadataType.PROPERTIES,
      "name",
      MetadataMessages.NAME,
      true,
      30);
  
  /**
   * The field is typed as the nested class, while DEFAULT_TIME_STYLE below is typed as its
   * EnumProperty supertype. Both read back the same way through getValue.
   */
  public static final DefaultDateStyleProperty DEFAULT_DATE_STYLE = new DefaultDateStyleProperty();

  public static final StringProperty DEFAULT_NULL_TEXT = new StringProperty(MetadataType.PROPERTIES,
      "default-null-text",
      MetadataMessages.USER_INTERFACE,
      MetadataMessages.NULL_TEXT,
      false,
      30,
      null,
      StringField.EditorType.TEXT_BOX,
      "None");

  public static final BooleanProperty DEFAULT_SHOW_BLANK_FOR_NULL = new BooleanProperty(MetadataType.PROPERTIES,
      "default-show-blank-for-null",
      MetadataMessages.USER_INTERFACE,
      MetadataMessages.SHOW_BLANK_FOR_NULL,
      false);

  public static final BooleanProperty DEFAULT_SHOW_PLACEHOLDER = new BooleanProperty(MetadataType.PROPERTIES,
      "default-show-placeholder",
      MetadataMessages.USER_INTERFACE,
      MetadataMessages.SHOW_PLACEHOLDER,
      true);
  
  public static final EnumProperty<TimeStyle> DEFAULT_TIME_STYLE = new DefaultTimeStyleProperty();
  
  public static final BooleanProperty APPEND_DATE_FORMAT_IN_DATE_ATTRIBUTE_API_DOCUMENTATION = new BooleanProperty(MetadataType.PROPERTIES,
      "append-date-format-in-date-attribute-api-documentation",
      MetadataMessages.WEB_SERVICES,
      MetadataMessages.APPEND_DATE_FORMAT_IN_DATE_ATTRIBUTE_API_DOCUMENTATION,
      true);
  
  /**
   * Allowed values are "both", "code" and "display", as offered by the nested class's radio
   * buttons. "both" is the default.
   */
  public static final ConstrainedAttributesStyle CONSTRAINED_ATTRIBUTES_STYLE = new ConstrainedAttributesStyle();
    
  public static final StringProperty DEFAULT_MEDIA_TYPE_PREFIX = new StringProperty(MetadataType.PROPERTIES,
		  "default-media-type-prefix",
		  MetadataMessages.WEB_SERVICES,
		  MetadataMessages.MEDIA_TYPE_PREFIX,
		  true);
  
  /**
   * The value is checked with a JavaIdentifierFormat labelled as a class name. It falls back to
   * the fully qualified web service class given as the last argument.
   */
  public static final StringProperty DEFAULT_WEB_SERVICE = new StringProperty(MetadataType.PROPERTIES,
      "default-web-service",
      MetadataMessages.WEB_SERVICES,
      MetadataMessages.WEB_SERVICE,
      true,
      255,
      new JavaIdentifierFormat(MetadataMessages.CLASS_NAME),
      StringField.EditorType.TEXT_BOX,
      "com.ibm.tenx.ws.WebService");
  
  public static final BooleanProperty GENERATE_WEB_SERVICE_CLIENT_CLASSES = new BooleanProperty(MetadataType.PROPERTIES,
      "generate-ws-client",
      MetadataMessages.WEB_SERVICES,
      MetadataMessages.GENERATE_WEB_SERVICE_CLIENT_CLASSES,
      true);

  public static final BooleanProperty INTERACTIVE_CONSOLE_ENABLED = new BooleanProperty(MetadataType.PROPERTIES,
      "interactive-console-enabled",
      MetadataMessages.WEB_SERVICES,
      UIMessages.INTERACTIVE_CONSOLE,
      true);

  public static final BooleanProperty INCLUDE_ACTIONS = new BooleanProperty(MetadataType.PROPERTIES,
      "include-actions",
      MetadataMessages.WEB_SERVICES,
      MetadataMessages.INCLUDE_ACTIONS,
      true);

  public static final BooleanProperty INCLUDE_HREF = new BooleanProperty(MetadataType.PROPERTIES,
      "include-href",
      MetadataMessages.WEB_SERVICES,
      MetadataMessages.INCLUDE_HREF,
      true);

  public static final BooleanProperty INCLUDE_ID = new BooleanProperty(MetadataType.PROPERTIES,
      "include-id",
      MetadataMessages.WEB_SERVICES,
      MetadataMessages.INCLUDE_ID,
      true);

  public static final BooleanProperty INCLUDE_NULL_VALUES = new BooleanProperty(MetadataType.PROPERTIES,
      "include-null-values",
      MetadataMessages.WEB_SERVICES,
      MetadataMessages.INCLUDE_NULL_VALUES,
      false);

  public static final BooleanProperty INCLUDE_REF = new BooleanProperty(MetadataType.PROPERTIES,
      "include-ref",
      MetadataMessages.WEB_SERVICES,
      MetadataMessages.INCLUDE_REF,
      true);

  public static final BooleanProperty INCLUDE_TITLE = new BooleanProperty(MetadataType.PROPERTIES,
      "include-title",
      MetadataMessages.WEB_SERVICES,
      MetadataMessages.INCLUDE_TITLE,
      true);
  
  /**
   * Allowed values are "attribute" and "element", and "attribute" is the default.
   */
  public static final XmlStyle XML_STYLE = new XmlStyle();

  /**
   * This and the next two descriptors share the default identity generator group. Together they
   * name a sequence table and its name and value columns. No getter in this class reads them.
   */
  public static final TableProperty SEQUENCE_TABLE = new TableProperty(MetadataType.PROPERTIES,
      "identity-sequence-table-name",
      DBMessages.DEFAULT_IDENTITY_GENERATOR,
      DBMessages.SEQUENCE_TABLE,
      false,
      null);

  public static final StringProperty SEQUENCE_TABLE_NAME_COLUMN = new StringProperty(MetadataType.PROPERTIES,
      "identity-sequence-name-column",
      DBMessages.DEFAULT_IDENTITY_GENERATOR,
      DBMessages.SEQUENCE_TABLE_NAME_COLUMN,
      false);

  public static final StringProperty SEQUENCE_TABLE_VALUE_COLUMN = new StringProperty(MetadataType.PROPERTIES,
      "identity-sequence-value-column",
      DBMessages.DEFAULT_IDENTITY_GENERATOR,
      DBMessages.SEQUENCE_TABLE_VALUE_COLUMN,
      false);

  /**
   * Java runs static initializers in textual order, so every descriptor above already exists when
   * this block changes its default or description. Moving a descriptor below this block would make
   * these calls hit null.
   */
  static
  {
    DEFAULT_COPYRIGHT.setDefault(CopyrightUtil.getJavaDefaultCopyright());
    DEFAULT_SWAGGER_VERSION.setDefault("1.0");
    DEFAULT_SWAGGER_TITLE.setDefault("Product");
    DEFAULT_SWAGGER_DESCRIPTION.setDefault("Product API");
    DEFAULT_MEDIA_TYPE_PREFIX.setDefault("application/vnd.ibm.tenx");
    GENERATE_WEB_SERVICE_CLIENT_CLASSES.setDescription(MetadataMessages.GENERATE_WEB_SERVICE_CLIENT_CLASSES_DESCRIPTION);
    INCLUDE_NULL_VALUES.setDescription(MetadataMessages.INCLUDE_NULL_VALUES_DESCRIPTION);
    CAPITALIZE_ONLY_FIRST_LETTER.setDescription(MetadataMessages.CAPITALIZE_ONLY_FIRST_LETTER_DESCRIPTION);
  }

  /**
   * Binds the element to the repository that supplies values and descriptor defaults. getInstance
   * does not create one this way; it asks MetadataManager.
   */
  public SystemProperties(MetadataRepository repository)
  {
    super(MetadataType.PROPERTIES, repository);
  }

  /**
   * Returns the properties element held by the MetadataManager singleton, not a new object.
   * Settings therefore reflect whatever that manager has loaded.
   */
  public static SystemProperties getInstance()
  {
    return MetadataManager.getInstance().getProperties();
  }

  /**
   * super runs first so the base defaults are in place. The two settings below are applied last,
   * so they win over anything the superclass set for DEFAULT or NAME.
   */
  @Override
  public void setDefaults()
  {
    super.setDefaults();

    setValue(DEFAULT, Boolean.valueOf(true));
    setValue(NAME, "default");
  }

  public boolean isDefault()
  {
    return getBoolean(DEFAULT);
  }
  
  /**
   * Like the other getBoolean readers below, this passes no explicit fallback. Unlike the
   * getDefault... methods further down, it relies on whatever the inherited getBoolean does for an
   * unset value.
   */
  public boolean shouldAppendDateFormatInDateAttributeAPIDocumentation()
  {
    return getBoolean(APPEND_DATE_FORMAT_IN_DATE_ATTRIBUTE_API_DOCUMENTATION);
  }

  public boolean shouldCapitalizeOnlyFirstLetter()
  {
    return getBoolean(CAPITALIZE_ONLY_FIRST_LETTER);
  }

  public boolean shouldGenerateWebServiceClientClasses()
  {
    return getBoolean(GENERATE_WEB_SERVICE_CLIENT_CLASSES);
  }

  /**
   * Returns the raw string, one of "both", "code" or "display", with no conversion to a type.
   */
  public String getConstrainedAttributesStyle()
  {
    return getValue(CONSTRAINED_ATTRIBUTES_STYLE);
  }
  
  /**
   * Returns "attribute" or "element" as plain text; callers compare strings.
   */
  public String getXmlStyle()
  {
    return getValue(XML_STYLE);
  }

  public boolean shouldIncludeNullValues()
  {
    return getBoolean(INCLUDE_NULL_VALUES);
  }

  public boolean isInteractiveConsoleEnabled()
  {
    return getBoolean(INTERACTIVE_CONSOLE_ENABLED);
  }

  public boolean includeActions()
  {
    return getBoolean(INCLUDE_ACTIONS);
  }
  
  public boolean includeRef()
  {
    return getBoolean(INCLUDE_REF);
  }
  
  public boolean includeHref()
  {
    return getBoolean(INCLUDE_HREF);
  }
  
  public boolean includeId()
  {
    return getBoolean(INCLUDE_ID);
  }

  public boolean includeTitle()
  {
    return getBoolean(INCLUDE_TITLE);
  }
  
  /**
   * Looks a setting up by key instead of by descriptor. The lookup result is cast to
   * StringProperty, so a key bound to another property kind throws ClassCastException. Any
   * Throwable from the lookup or the read sends control to the catch block.
   */
  public String getString(String propName, String defaultValue)
  {
    String value = null;
    try
    {
      StringProperty property = (StringProperty) getProperty(propName);

      // If this succeeds, the raw attribute fallback below is never used, even when the value is
      // empty.
      value = getValue(property, defaultValue);
    }
    catch (Throwable t)
    {
      // Fall back to the raw attribute of the source element
      if (_sourceElement != null)
      {
        try
        {
          // A missing attribute most likely surfaces as an exception on the next line. The empty
          // inner catch swallows it and leaves value null, so the method returns defaultValue
          // instead of failing.
          Attribute attribute = _sourceElement.getAttribute(propName);
          value = attribute.getValue();
        }
        catch (Throwable t2)
        {
        }
      }
    }

    // Trimming applies to both the descriptor path and the raw attribute path. For example, "  x "
    // becomes "x", while "   " becomes null and then defaultValue.
    if (value != null)
    {
      value = value.trim();
      if (value.length() == 0)
        value = null;
    }

    // defaultValue may itself be null, and in that case the method returns null.
    if (value == null)
      value = defaultValue;

    return value;
  }

  /**
   * The descriptor's repository default is passed as the fallback and the Boolean is then unboxed.
   * The three boolean getters here work the same way.
   */
  public boolean getDefaultCaseSensitive()
  {
    return getValue(DEFAULT_CASE_SENSITIVE, DEFAULT_CASE_SENSITIVE.getDefault(getRepository())).booleanValue();
  }

  public boolean getDefaultShowPlaceholder()
  {
    return getValue(DEFAULT_SHOW_PLACEHOLDER, DEFAULT_SHOW_PLACEHOLDER.getDefault(getRepository())).booleanValue();
  }

  public boolean getDefaultShowBlankForNull()
  {
    return getValue(DEFAULT_SHOW_BLANK_FOR_NULL, DEFAULT_SHOW_BLANK_FOR_NULL.getDefault(getRepository())).booleanValue();
  }

  public String getDefaultCopyright()
  {
    return getValue(DEFAULT_COPYRIGHT, DEFAULT_COPYRIGHT.getDefault(getRepository()));
  }

  public String getDefaultNullText()
  {
    return getValue(DEFAULT_NULL_TEXT, DEFAULT_NULL_TEXT.getDefault(getRepository()));
  }

  /**
   * The fallback is the literal MEDIUM, not getDefault. It matches the default set in
   * DefaultDateStyleProperty's constructor.
   */
  public DateStyle getDefaultDateStyle()
  {
    return getValue(DEFAULT_DATE_STYLE, DateStyle.MEDIUM);
  }
  
  public TimeStyle getDefaultTimeStyle()
  {
    return getValue(DEFAULT_TIME_STYLE, TimeStyle.MEDIUM);
  }
  
  public String getDefaultMediaTypePrefx()
  {
    return getValue(DEFAULT_MEDIA_TYPE_PREFIX, DEFAULT_MEDIA_TYPE_PREFIX.getDefault(getRepository()));
  }
  
  public String getDefaultWebService()
  {
    return getValue(DEFAULT_WEB_SERVICE, DEFAULT_WEB_SERVICE.getDefault(getRepository()));
  }
  
  public String getDefaultSwaggerTitle()
  {
    return getValue(DEFAULT_SWAGGER_TITLE, DEFAULT_SWAGGER_TITLE.getDefault(getRepository()));
  }
  
  public String getDefaultSwaggerVersion()
  {
    return getValue(DEFAULT_SWAGGER_VERSION, DEFAULT_SWAGGER_VERSION.getDefault(getRepository()));
  }
  
  public String getDefaultSwaggerDescription()
  {
    return getValue(DEFAULT_SWAGGER_DESCRIPTION, DEFAULT_SWAGGER_DESCRIPTION.getDefault(getRepository()));
  }
  
  public String getDataSource()
  {
    return getValue(DATA_SOURCE, DATA_SOURCE.getDefault(getRepository()));
  }

  /**
   * Never returns null: an unset property yields an empty list. String.split drops trailing empty
   * pieces, so "a,b,," yields only "a" and "b". Each piece is passed through StringUtil.toString
   * and is skipped where that returns null.
   */
  public List<String> getMetadataFilePerElement()
  {
    String types = getValue(METADATA_FILE_PER_ELEMENT);
    List<String> list = new ArrayList<String>();

    if (types != null)
    {
      for (String metadataType : types.split(","))
      {
        if (StringUtil.toString(metadataType) != null)
        {
          list.add(StringUtil.toString(metadataType));
        }
      }
    }

    return list;
  }

  public String getRequires()
  {
    return getValue(REQUIRES);
  }

  /**
   * Combines getRequires with parseRequires, so an unset "requires" gives an empty list.
   */
  public List<String> getRequiredMetadata()
  {
    return parseRequires(getRequires());
  }

  /**
   * This is static so callers can split a requires string without a SystemProperties instance. It
   * applies the same rules as getMetadataFilePerElement: a null input gives an empty list, and
   * pieces that StringUtil.toString maps to null are dropped.
   */
  public static List<String> parseRequires(String requires)
  {
    List<String> list = new ArrayList<String>();

    if (requires != null)
    {
      for (String requiredElement : requires.split(","))
      {
        if (StringUtil.toString(requiredElement) != null)
        {
          list.add(StringUtil.toString(requiredElement));
        }
      }
    }

    return list;
  }

  public String getDefaultEntityPackage()
  {
    return getValue(DEFAULT_ENTITY_PACKAGE);
  }

  /**
   * An enum descriptor for the date style. It reads the value from an attribute, rejects the
   * element form, and offers a fixed list-box choice. Its group is set after construction because
   * the super constructor used here takes none.
   */
  private static final class DefaultDateStyleProperty
      extends EnumProperty<DateStyle>
  {
    private DefaultDateStyleProperty()
    {
      super(MetadataType.PROPERTIES, "default-date-style", MetadataMessages.DATE_STYLE, true);

      setGroup(MetadataMessages.USER_INTERFACE);
      setDefault(DateStyle.MEDIUM);
    }

    @Override
    public DateStyle toValue(MetadataElement parent, MetadataElement child, Attribute attribute)
    {
      // An attribute that StringUtil.toString maps to null falls back to MEDIUM. Any other text
      // must exactly match a DateStyle constant name, because valueOf throws
      // IllegalArgumentException otherwise; "MEDIUM" works, but "medium" throws.
      String dateStyle = StringUtil.toString(attribute.getValue());
      if (dateStyle == null)
      {
        return DateStyle.MEDIUM;
      }
      else
      {
        return DateStyle.valueOf(dateStyle);
      }
    }
    
    /**
     * Reading this setting from a child element is not supported, so the value must be written as
     * an attribute.
     */
    @Override
    public DateStyle toValue(MetadataElement parent, MetadataElement child, Element element)
    {
      throw new UnsupportedOperationException();
    }

    /**
     * Builds a list box with no placeholder entry, so one style is always shown. It offers seven
     * styles in a fixed order, each labelled by passing the constant's name to
     * StringUtil.createLabel.
     */
    @Override
    public Field<DateStyle> createField(MetadataRepository repository)
    {
      SingleSelectField<DateStyle> field = new SingleSelectField<DateStyle>(getLabel(), isRequired(), SingleSelectField.EditorType.LIST_BOX);
      field.setDescription(getDescription());
      field.setDisplayPlaceholder(false);
      field.addItem(DateStyle.SHORT, StringUtil.createLabel(DateStyle.SHORT.name()));
      field.addItem(DateStyle.MEDIUM, StringUtil.createLabel(DateStyle.MEDIUM.name()));
      field.addItem(DateStyle.LONG, StringUtil.createLabel(DateStyle.LONG.name()));
      field.addItem(DateStyle.FULL, StringUtil.createLabel(DateStyle.FULL.name()));
      field.addItem(DateStyle.MONTH, StringUtil.createLabel(DateStyle.MONTH.name()));
      field.addItem(DateStyle.MONTH_AND_YEAR, StringUtil.createLabel(DateStyle.MONTH_AND_YEAR.name()));
      field.addItem(DateStyle.YEAR, StringUtil.createLabel(DateStyle.YEAR.name()));

      return field;
    }
  }
  
  /**
   * Works the same way as DefaultDateStyleProperty but for TimeStyle, with the same MEDIUM
   * fallback and unsupported element form.
   */
  private static final class DefaultTimeStyleProperty
      extends EnumProperty<TimeStyle>
  {
    private DefaultTimeStyleProperty()
    {
      super(MetadataType.PROPERTIES, "default-time-style", MetadataMessages.TIME_STYLE, true);

      setGroup(MetadataMessages.USER_INTERFACE);
      setDefault(TimeStyle.MEDIUM);
    }

    @Override
    public TimeStyle toValue(MetadataElement parent, MetadataElement child, Attribute attribute)
    {
      // Blank text falls back to MEDIUM, and any other text must be an exact TimeStyle constant
      // name or valueOf throws.
      String timeStyle = StringUtil.toString(attribute.getValue());
      if (timeStyle == null)
      {
        return TimeStyle.MEDIUM;
      }
      else
      {
        return TimeStyle.valueOf(timeStyle);
      }
    }
    
    @Override
    public TimeStyle toValue(MetadataElement parent, MetadataElement child, Element element)
    {
      throw new UnsupportedOperationException();
    }

    /**
     * Offers only the four time styles SHORT, MEDIUM, LONG and FULL, in that order.
     */
    @Override
    public Field<TimeStyle> createField(MetadataRepository repository)
    {
      SingleSelectField<TimeStyle> field = new SingleSelectField<TimeStyle>(getLabel(), isRequired(), SingleSelectField.EditorType.LIST_BOX);
      field.setDescription(getDescription());
      field.setDisplayPlaceholder(false);
      field.addItem(TimeStyle.SHORT, StringUtil.createLabel(TimeStyle.SHORT.name()));
      field.addItem(TimeStyle.MEDIUM, StringUtil.createLabel(TimeStyle.MEDIUM.name()));
      field.addItem(TimeStyle.LONG, StringUtil.createLabel(TimeStyle.LONG.name()));
      field.addItem(TimeStyle.FULL, StringUtil.createLabel(TimeStyle.FULL.name()));

      return field;
    }
  }

  /**
   * A string descriptor whose editor is a fixed set of radio buttons rather than a text box. Its
   * default is "both".
   */
  private static final class ConstrainedAttributesStyle
      extends StringProperty
  {
    private ConstrainedAttributesStyle()
    {
      super(MetadataType.PROPERTIES, "constrained-attributes-style", MetadataMessages.WEB_SERVICES, MetadataMessages.CONSTRAINED_ATTRIBUTES_STYLE, true);
      
      setDefault("both");
    }

    @Override
    public Field<String> createField(MetadataRepository repository)
    {
      // The first argument to addItem below is the stored value and the second is the text shown
      // to the user. Any new choice must also be handled by callers of
      // getConstrainedAttributesStyle.
      StringField field = new StringField(getLabel(), isRequired(), 30, StringField.EditorType.RADIO_BUTTONS);
      field.setDescription(getDescription());
      field.setDisplayPlaceholder(false);
      field.setNullText(getNullText());
      field.addItem("both", "Expand to display both code and display values");
      field.addItem("code", "Code values only");
      field.addItem("display", "Display values only");

      // The raw cast lets the StringField be returned as the declared Field<String>.
      return (Field) field;
    }
  }
  
  /**
   * A string descriptor limited to two radio-button choices that are read back by getXmlStyle.
   * "attribute" is the default.
   */
  private static final class XmlStyle
      extends StringProperty
  {
    private XmlStyle()
    {
      super(MetadataType.PROPERTIES, "xml-style", MetadataMessages.WEB_SERVICES, MetadataMessages.XML_STYLE, true);
      
      setDefault("attribute");
    }

    @Override
    public Field<String> createField(MetadataRepository repository)
    {
      // The stored values are "attribute" and "element"; the longer strings are only the labels
      // shown beside each button.
      StringField field = new StringField(getLabel(), isRequired(), 30, StringField.EditorType.RADIO_BUTTONS);
      field.setDescription(getDescription());
      field.setDisplayPlaceholder(false);
      field.setNullText(getNullText());
      field.addItem("attribute", "Each field is an attribute");
      field.addItem("element", "Each field is its own element");

      return (Field) field;
    }
  }}
