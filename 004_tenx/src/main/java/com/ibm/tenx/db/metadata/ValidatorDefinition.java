package com.ibm.tenx.db.metadata;

import com.ibm.icu.text.MessageFormat;
import com.ibm.tenx.app.ui.expression.ExpressionField;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.i18n.EnglishMessage;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.property.BooleanProperty;
import com.ibm.tenx.db.metadata.property.ExpressionProperty;
import com.ibm.tenx.db.metadata.property.JavaIdentifierFormat;
import com.ibm.tenx.db.metadata.property.ListProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;
import com.ibm.tenx.db.metadata.property.TypeProperty;
import com.ibm.tenx.db.metadata.property.ValidatorTypeProperty;
import com.ibm.tenx.db.metadata.validator.FieldValidatorAdapter;
import com.ibm.tenx.db.metadata.validator.RegularExpressionValidator;
import com.ibm.tenx.db.metadata.validator.Validator;
import com.ibm.tenx.ui.form.field.FieldValidator;
import com.ibm.tenx.ui.form.field.StringField;

import java.util.ArrayList;
import java.util.List;

/**
 * Validation metadata definition.
 */
public class ValidatorDefinition
  extends MetadataElement
{
  public static final StringProperty CLASS_NAME =
    new StringProperty(
      MetadataType.VALIDATOR,"class-name",MetadataMessages.CLASS_NAME,true,100,
      new JavaIdentifierFormat(MetadataMessages.CLASS_NAME));

  /**
   * Entity definitions are also types, which is why updateFrom scans all types for them.
   */
  public static final TypeProperty DATA_TYPE =
    new TypeProperty(MetadataType.VALIDATOR,"data-type",MetadataMessages.DATA_TYPE,true,false,
      true,false);

  public static final BooleanProperty DEFAULT =
    new BooleanProperty(MetadataType.VALIDATOR,"default",MetadataMessages.DEFAULT);

  public static final StringProperty DESCRIPTION =
    new StringProperty(
      MetadataType.VALIDATOR,"description",null,MetadataMessages.DESCRIPTION,false,
      StringField.EditorType.POPUP_TEXT_AREA);

  public static final StringProperty ERROR_MESSAGE =
    new StringProperty(
      MetadataType.VALIDATOR,"error-msg",null,MetadataMessages.ERROR_MESSAGE,true,
      StringField.EditorType.POPUP_TEXT_AREA);

  public static final ExpressionProperty EXPRESSION =
    new ExpressionProperty(
      MetadataType.VALIDATOR,"expression",MetadataMessages.EXPRESSION,true,
      ExpressionField.EditorType.INLINE);

  public static final StringProperty NAME =
    new StringProperty(MetadataType.VALIDATOR,"name",MetadataMessages.NAME,true);

  public static final ListProperty<TestData> NEGATIVE_TESTS =
    new ListProperty<TestData>(
      MetadataType.VALIDATOR,"negative-tests",MetadataMessages.NEGATIVE_TESTS,
      MetadataType.TEST_DATA);

  public static final StringProperty REGULAR_EXPRESSION =
    new StringProperty(MetadataType.VALIDATOR,"regex",MetadataMessages.REGULAR_EXPRESSION,true);

  public static final ListProperty<TestData> POSITIVE_TESTS =
    new ListProperty<TestData>(
      MetadataType.VALIDATOR,"positive-tests",MetadataMessages.POSITIVE_TESTS,
      MetadataType.TEST_DATA);

  public static final BooleanProperty REFERENCE =
    new BooleanProperty(MetadataType.VALIDATOR,"reference",MetadataMessages.REFERENCE);

  public static final ValidatorTypeProperty TYPE = new ValidatorTypeProperty();

  /**
   * The description is attached here because this constructor form of the property takes no
   * description argument.
   */
  static
  {
    ERROR_MESSAGE.setDescription(MetadataMessages.VALIDATION_ERROR_MESSAGE_DESCRIPTION);
  }

  /**
   * Built lazily by getIdentifier and then cached; a later change of name or parent does not
   * update it.
   */
  private Identifier _id;
  private boolean _systemDefined;

  /**
   * Constructor.
   * 
   * @param repository Repository that contains this element.
   */
  public ValidatorDefinition(MetadataRepository repository)
  {
    this(MetadataType.VALIDATOR,repository);
  }

  protected ValidatorDefinition(MetadataType type, MetadataRepository repository)
  {
    super(type,repository);
  }

  /**
   * @return Whether this is a validator that's defined as part of the system
   *         metadata, with no intention of it being editable.
   */
  public boolean isSystemDefined()
  {
    return _systemDefined;
  }

  protected void setSystemDefined()
  {
    _systemDefined = true;
  }

  @Override
  public void setDefaults()
  {
    super.setDefaults();
    // New validators default to a string regular-expression validator.
    setType(ValidatorType.REGULAR_EXPRESSION);
    setDataType(SimpleType.STRING);
  }

  protected void setDataType(Type type)
  {
    setValue(DATA_TYPE,type);
  }

  /**
   * @return Validation data type.
   */
  public Type getDataType()
  {
    return getValue(DATA_TYPE);
  }

  protected void setName(String name)
  {
    setValue(NAME,name);
  }

  /**
   * @return Validation name.
   */
  public String getName()
  {
    return getValue(NAME);
  }

  protected void setType(ValidatorType type)
  {
    setValue(TYPE,type);
  }

  /**
   * @return Validation type.
   */
  public ValidatorType getType()
  {
    return getValue(TYPE);
  }

  /**
   * Get the name of the Java class that implements this validation. This method
   * is only appropriate for custom validators.
   * 
   * @return validation class name.
   */
  public String getClassName()
  {
    // Each getter for a specific kind throws UnsupportedOperationException unless the type
    // matches, so callers must switch on getType first.
    if (getType() != ValidatorType.CUSTOM)
    {
      throw new UnsupportedOperationException(
        "getClassName() should not be called on a " + getType() + " validator!");
    }

    return getValue(CLASS_NAME);
  }

  /**
   * Get the expression for this validator.
   * 
   * @return expression
   */
  public Expression getExpression()
  {
    if (getType() != ValidatorType.EXPRESSION)
    {
      throw new UnsupportedOperationException(
        "getExpression() should not be called on a " + getType() + " validator!");
    }

    return getValue(EXPRESSION);
  }

  protected void setRegularExpression(String regex)
  {
    setValue(REGULAR_EXPRESSION,regex);
  }

  /**
   * @return Regular expression. Not used for custom validation.
   */
  public String getRegularExpression()
  {
    if (getType() != ValidatorType.REGULAR_EXPRESSION)
    {
      throw new UnsupportedOperationException(
        "getRegularExpression() should not be called on a " + getType() + " validator!");
    }

    return getValue(REGULAR_EXPRESSION);
  }

  protected void setDescription(String description)
  {
    setValue(DESCRIPTION,description);
  }

  /**
   * @return Description of the validation.
   */
  public String getDescription()
  {
    return getValue(DESCRIPTION);
  }

  protected void setErrorMessage(String errorMessage)
  {
    setValue(ERROR_MESSAGE,errorMessage);
  }

  /**
   * @param valueEntered Optional value of attribute.
   * @param attributeNameOrLabel Attribute label.
   * @return Message to display if attribute does not pass validation.
   */
  public String getErrorMessage(Object valueEntered, Object attributeNameOrLabel)
  {
    return getErrorMessage(valueEntered,attributeNameOrLabel,true);
  }

  /**
   * @param valueEntered Optional value of attribute.
   * @param attributeNameOrLabel Attribute label.
   * @param translate Whether to translate the message for the current locale.
   * @return Message to display if attribute does not pass validation.
   */
  public String getErrorMessage(Object valueEntered, Object attributeNameOrLabel, boolean translate)
  {
    String errorMsg = getValue(ERROR_MESSAGE);
    if (translate)
    {
      // The stored text acts as the English fallback for the translation key
      // "<identifier>.errorMsg". The formatted arguments fill {0} with the entered value and {1}
      // with the attribute label.
      String msgKey = getIdentifier().getId() + ".errorMsg";
      errorMsg = new EnglishMessage(msgKey,errorMsg).translate();
      if (errorMsg != null)
      {
        Object[] args =
        {
          StringUtil.toString(valueEntered,true,true,false,false),
          StringUtil.toString(attributeNameOrLabel,true,true,false,false)
        };
        // ICU MessageFormat is used, so single quotes in the message text are treated as escapes.
        errorMsg = MessageFormat.format(errorMsg,args);
      }
    }
    return errorMsg;
  }

  /**
   * @return Positive test data.
   */
  public List<TestData> getPositiveTests()
  {
    return getValue(POSITIVE_TESTS);
  }

  /**
   * @return Negative test data.
   */
  public List<TestData> getNegativeTests()
  {
    return getValue(NEGATIVE_TESTS);
  }

  /**
   * Each string is wrapped in a new TestData created in this validator's repository, and the whole
   * list then replaces the existing tests.
   */
  protected void setPositiveTests(String... tests)
  {
    List<TestData> testData = new ArrayList<TestData>();
    for (String test : tests)
    {
      TestData td = (TestData)MetadataType.TEST_DATA.newInstance(getRepository());
      td.setValue(test);
      testData.add(td);
    }
    setPositiveTests(testData);
  }

  /**
   * @param testData Positive test data.
   */
  public void setPositiveTests(List<TestData> testData)
  {
    // Replaces the tests rather than appending to them; passing an empty list clears them, and
    // passing null throws.
    removeAllElements(POSITIVE_TESTS);
    for (TestData td : testData)
    {
      addElement(POSITIVE_TESTS,td);
    }
  }

  protected void setNegativeTests(String... tests)
  {
    List<TestData> testData = new ArrayList<TestData>();
    for (String test : tests)
    {
      TestData td = (TestData)MetadataType.TEST_DATA.newInstance(getRepository());
      td.setValue(test);
      testData.add(td);
    }
    setNegativeTests(testData);
  }

  /**
   * @param testData Negative test data.
   */
  public void setNegativeTests(List<TestData> testData)
  {
    removeAllElements(NEGATIVE_TESTS);
    for (TestData td : testData)
    {
      addElement(NEGATIVE_TESTS,td);
    }
  }

  protected void setDefault(boolean defalt)
  {
    setValue(DEFAULT,defalt);
  }

  /**
   * @return <code>true</code> if this is the default validator for its data
   *         type.
   */
  public boolean isDefault()
  {
    return getBoolean(DEFAULT);
  }

  /**
   * Create field validator for this metadata validator.
   * 
   * @return Field validator.
   */
  public FieldValidator createFieldValidator()
  {
    return new FieldValidatorAdapter(createValidator());
  }

  /**
   * Create validator from this metadata validator.
   * 
   * @return Validator.
   */
  public Validator createValidator()
  {
    // References are followed before the type is checked, so the type stored on a reference never
    // matters here.
    if (isReference())
    {
      // A reference to a system validator -- return that validator.
      return getReferencedValidator().createValidator();
    }

    switch (getType())
    {
      case CUSTOM :
        try
        {
          return (Validator)ClassUtil.newInstance(getClassName());
        }
        catch (BaseException e)
        {
          throw new BaseRuntimeException(e);
        }
      case EXPRESSION :
        // Expression validators cannot be turned into a Validator by this method.
        throw new UnsupportedOperationException();
      case REGULAR_EXPRESSION :
        Message errorMsg = null;
        // The message is read untranslated so that the RegularExpressionValidator can translate it
        // later under its own "validator.<name>.errorMsg" key.
        String errorMsgText = getErrorMessage(null,null,false);
        if (errorMsgText == null)
        {
          errorMsg = MetadataMessages.DEFAULT_VALIDATION_ERROR_MESSAGE;
        }
        else
        {
          String msgKey = "validator." + getName() + ".errorMsg";
          errorMsg = new EnglishMessage(msgKey,errorMsgText);
        }
        return new RegularExpressionValidator(getRegularExpression(),errorMsg);
    }

    throw new BaseRuntimeException();
  }

  /**
   * @return <code>true</code> if this is a reference to a validator.
   */
  public boolean isReference()
  {
    // This throws if the REFERENCE value is null, since the Boolean is unboxed without a check.
    return getValue(REFERENCE).booleanValue();
  }

  /**
   * @return Validator definition that this is a reference to, or
   *         <code>null</code> if this is not a reference.
   */
  public ValidatorDefinition getReferencedValidator()
  {
    if (!isReference())
    {
      return null;
    }

    String name = getName();
    if (name == null)
    {
      throw new BaseRuntimeException();
    }

    // The lookup is by exact, case-sensitive name across the repository, and chains of references
    // are followed to the end. A reference whose name is its own recurses without end.
    for (ValidatorDefinition validatorDefn : getRepository().getValidators())
    {
      if (validatorDefn.getName().equals(name))
      {
        if (validatorDefn.isReference())
        {
          return validatorDefn.getReferencedValidator();
        }
        return validatorDefn;
      }
    }

    throw new BaseRuntimeException("Could not find system validator \"" + name + "\"!");
  }

  /**
   * Make the current element identical to another element.
   * 
   * @param other Element to copy.
   */
  @Override
  public synchronized void updateFrom(MetadataElement other)
  {
    super.updateFrom(other);

    // Because this validator may be referenced by one or more attributes, we
    // had better refresh field validators that have been created for them.
    for (Type type : MetadataManager.getInstance().getTypes())
    {
      // Field validators built earlier may hold the old rules, so every entity's cached field
      // validators are discarded.
      if (type instanceof EntityDefinition)
      {
        ((EntityDefinition)type).resetFieldValidators();
      }
    }
  }

  /**
   * @return Uniquely identifies this validator, within its namespace.
   */
  public Identifier getIdentifier()
  {
    if (_id == null)
    {
      // A validator with no parent is top-level and gets the id "validator.<name>". An attached
      // validator must sit under an attribute whose parent is an entity or an operation; any other
      // parent throws.
      if (getParent() == null)
      {
        _id = new Identifier(MetadataType.VALIDATOR.getName().toLowerCase() + "." + getName());
      }
      else
      {
        AttributeDefinition attribute = (AttributeDefinition)getParent();
        Identifier identifier = null;
        MetadataElement parent = attribute.getParent();
        if (parent instanceof EntityDefinition)
        {
          identifier = ((EntityDefinition)parent).getIdentifier();
        }
        else if (parent instanceof OperationDefinition)
        {
          identifier = ((OperationDefinition)parent).getIdentifier();
        }
        else
        {
          throw new BaseRuntimeException("Parent is of unexpected type.");
        }
        _id =
          new Identifier(identifier.getId() + ".attributes." + attribute.getName() + ".validators."
            + getName());
      }
    }
    return _id;
  }

  /**
   * Parses the validator's expression from its source element once the rest of
   * the metadata has been loaded.
   */
  @Override
  protected void finalizeReferences()
  {
    // The expression is parsed only after all metadata has loaded, because parsing needs the
    // owning attribute's entity. Top-level validators never get their expression parsed here.
    if (_sourceElement.hasChild(EXPRESSION.getName())
      && getParent() instanceof AttributeDefinition)
    {
      Element element = _sourceElement.getChild(EXPRESSION.getName());
      // The expression element must wrap exactly one root node.
      if (element.getChildCount() != 1)
      {
        throw new BaseRuntimeException();
      }
      Element exprRoot = element.getChild(0);
      Expression expression =
        Expression.parseExpression(((AttributeDefinition)getParent()).getEntityDefinition(),exprRoot);
      setValue(EXPRESSION,expression);
    }

    super.finalizeReferences();
  }

  @Override
  public String toString()
  {
    return getName();
  }
}
