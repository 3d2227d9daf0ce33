/*
 * Applies named configuration properties to runtime settings and builds the admin form fields that
 * edit them. Each nested subclass registers itself by name in a static map when its constant is
 * constructed. init() reads every stored Property row and passes its value to the matching
 * definition's update, which pushes it into a runtime holder: JVM system properties, the mail
 * session factory, UserManager, User or the system home. createField prefills its field from that
 * same holder, so the form shows whatever update last applied. Unknown names are ignored by
 * propertyUpdated, but getProperty and toString(name, value) throw for them.
 */
package com.ibm.tenx.app.admin.user;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.file.DiskFile;
import com.ibm.tenx.app.admin.config.model.Property;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.core.mail.DefaultMailSessionFactory;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.SingleSelectField;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.misc.FileField;
import com.ibm.tenx.ui.window.SelectFileDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * T is the value type the form field edits, while update always receives the stored raw String,
 * which may be null.
 */
public abstract class PropertyDefinition<T>
{
  public abstract Field<T> createField();

  /**
   * Receives null when the property has no value. Depending on the subclass, null clears a system
   * property, selects a default strategy, or is passed on to a setter unchanged.
   */
  protected abstract void update(String value);

  public String getName()
  {
    return _name;
  }

  /**
   * Default conversion behind the static toString(name, value). No subclass in this class
   * overrides it.
   */
  protected String toString(Object value)
  {
    return StringUtil.toString(value);
  }

  public static void init()
  {
    // Every stored row goes through propertyUpdated, so rows whose names have no definition here
    // are skipped rather than failing initialisation.
    for (Property property : Property.select().execute())
    {
      propertyUpdated(property.getName(), property.getValue());
    }
  }

  public static void propertyUpdated(String name, String value)
  {
    // The containsKey guard makes unknown names a no-op, unlike getProperty, which throws for
    // them.
    if (s_propertyDefinitionsByName.containsKey(name))
      getProperty(name).update(value);
  }

  public static String toString(String name, Object value)
  {
    // Throws BaseRuntimeException when no definition is registered under the name.
    return getProperty(name).toString(value);
  }

  private static PropertyDefinition<?> getProperty(String name)
  {
    PropertyDefinition<?> propDefn = s_propertyDefinitionsByName.get(name);
    if (propDefn == null)
      throw new BaseRuntimeException("Unrecognized property: " + name);
    return propDefn;
  }

  /**
   * Private, so only the nested subclasses can exist. Registering in the constructor makes each
   * constant findable by name once created, and a second definition with the same name would
   * replace the first in the map.
   */
  private PropertyDefinition(String name)
  {
    _name = name;
    s_propertyDefinitionsByName.put(name, this);
  }

  private String _name;

  /**
   * Must stay declared above the constants. Static fields initialise in textual order, so if this
   * moved below them, the first constructor's put would run against a null map.
   */
  private static final Map<String, PropertyDefinition<?>> s_propertyDefinitionsByName = new HashMap<String, PropertyDefinition<?>>();

  // Mail related

  public static final PropertyDefinition<String> MAIL_DEFAULT_FROM = new MailDefaultFrom();

  private static final class MailDefaultFrom extends PropertyDefinition<String>
  {
    private MailDefaultFrom()
    {
      super("10x.mail.defaultFrom");
    }

    protected void update(String value)
    {
      UserManager.setDefaultFrom(value);
    }

    public StringField createField()
    {
      // The maximum length comes from Property.VALUE, matching the attribute that stores the
      // value. The initial value is read back from UserManager, so it reflects the last update.
      StringField field = new StringField(UserMessages.SEND_EMAILS_AS, true, Property.VALUE.getLength(), StringField.EditorType.TEXT_BOX);
      field.setName(getName());
      field.setDescription(UserMessages.SEND_EMAIL_AS_DESCRIPTION);
      field.setPlaceholder(UserMessages.SEND_EMAIL_AS_PLACEHOLDER);
      field.setValue(UserManager.getDefaultFrom());
      return field;
    }
  }

  public static final PropertyDefinition<String> MAIL_JNDI_NAME = new MailJNDIName();

  private static final class MailJNDIName extends PropertyDefinition<String>
  {
    private MailJNDIName()
    {
      super("10x.mail.jndiName");
    }

    protected void update(String value)
    {
      // The mail session factory takes the name as given, including null.
      DefaultMailSessionFactory.setJNDIName(value);
    }

    public StringField createField()
    {
      StringField field = new StringField(UserMessages.JNDI_NAME, true, Property.VALUE.getLength(), StringField.EditorType.TEXT_BOX);
      field.setName(getName());
      field.setNullText(UIMessages.N_A);
      field.setValue(DefaultMailSessionFactory.getJNDIName());
      field.setPlaceholder("e.g. java:comp/env/mail/session1");
      return field;
    }
  }

  public static final PropertyDefinition<String> MAIL_PRODUCT_TITLE = new MailProductTitle();

  private static final class MailProductTitle extends PropertyDefinition<String>
  {
    private MailProductTitle()
    {
      super("10x.mail.productTitle");
    }

    protected void update(String value)
    {
      UserManager.setDefaultTitle(value);
    }

    public StringField createField()
    {
      StringField field = new StringField(UserMessages.PRODUCT_TITLE_FOR_EMAILS, true, Property.VALUE.getLength(), StringField.EditorType.TEXT_BOX);
      field.setName(getName());
      field.setDescription(UserMessages.MAIL_PRODUCT_TITLE_DESCRIPTION);
      field.setPlaceholder(UserMessages.MAIL_PRODUCT_TITLE_DESCRIPTION);
      field.setValue(UserManager.getDefaultTitle());
      return field;
    }
  }

  public static final PropertyDefinition<String> MAIL_SMTP_AUTH = new MailSMTPAuth();

  private static final class MailSMTPAuth extends PropertyDefinition<String>
  {
    private MailSMTPAuth()
    {
      super("mail.smtp.auth");

      // If there is no default set, default to false
      if (System.getProperty(getName()) == null)
        System.setProperty(getName(), "false");
    }

    protected void update(String value)
    {
      // Null clears the system property, which also removes the "false" seeded by the constructor,
      // so the field then shows no value rather than false.
      if (value == null)
        System.clearProperty(getName());
      else
        System.setProperty(getName(), value);
    }

    public StringField createField()
    {
      // Although the editor is a checkbox, the value stays a String in the system property, for
      // example the seeded "false".
      StringField field = new StringField(UserMessages.AUTHENTICATION_ENABLED, true, Property.VALUE.getLength(), StringField.EditorType.CHECKBOX);
      field.setName(getName());
      field.setDescription(UserMessages.AUTHENTICATION_ENABLED_DESCRIPTION);
      field.setValue(System.getProperty(getName()));
      return field;
    }
  }

  public static final PropertyDefinition<String> MAIL_SMTP_START_TLS_ENABLE = new MailSMTPStartTLSEnable();

  private static final class MailSMTPStartTLSEnable extends PropertyDefinition<String>
  {
    private MailSMTPStartTLSEnable()
    {
      super("mail.smtp.starttls.enable");

      // If there is no default set, default to false
      if (System.getProperty(getName()) == null)
        System.setProperty(getName(), "false");
    }

    protected void update(String value)
    {
      if (value == null)
        System.clearProperty(getName());
      else
        System.setProperty(getName(), value);
    }

    public StringField createField()
    {
      StringField field = new StringField(UserMessages.STARTTLS_COMMAND_ENABLED, true, Property.VALUE.getLength(), StringField.EditorType.CHECKBOX);
      field.setName(getName());
      field.setDescription(UserMessages.STARTTLS_COMMAND_ENABLED_DESCRIPTION);
      field.setValue(System.getProperty(getName()));
      return field;
    }
  }

  public static final PropertyDefinition<String> MAIL_SMTP_HOST = new MailSMTPHost();

  private static final class MailSMTPHost extends PropertyDefinition<String>
  {
    private MailSMTPHost()
    {
      // Unlike auth, STARTTLS and port, no default is seeded here, so the system property stays
      // unset until a value is applied.
      super("mail.smtp.host");
    }

    protected void update(String value)
    {
      if (value == null)
        System.clearProperty(getName());
      else
        System.setProperty(getName(), value);
    }

    public StringField createField()
    {
      StringField field = new StringField(UserMessages.SMTP_HOST, true, Property.VALUE.getLength(), StringField.EditorType.TEXT_BOX);
      field.setName(getName());
      field.setDescription(UserMessages.SMTP_HOST_DESCRIPTION);
      field.setPlaceholder(UserMessages.SMTP_HOST_DESCRIPTION);
      field.setValue(System.getProperty(getName()));
      return field;
    }
  }

  public static final PropertyDefinition<String> MAIL_SMTP_PORT = new MailSMTPPort();

  private static final class MailSMTPPort extends PropertyDefinition<String>
  {
    private MailSMTPPort()
    {
      super("mail.smtp.port");

      // If there is no default set, default to 25
      if (System.getProperty(getName()) == null)
        System.setProperty(getName(), "25");
    }

    protected void update(String value)
    {
      // The port is stored exactly as given, for example "25", without being parsed here.
      if (value == null)
        System.clearProperty(getName());
      else
        System.setProperty(getName(), value);
    }

    public StringField createField()
    {
      StringField field = new StringField(UserMessages.SMTP_PORT, true, Property.VALUE.getLength(), StringField.EditorType.TEXT_BOX);
      field.setName(getName());
      field.setDescription(UserMessages.SMTP_PORT_DESCRIPTION);
      field.setPlaceholder(UserMessages.SMTP_PORT_DESCRIPTION);
      field.setValue(System.getProperty(getName()));
      return field;
    }
  }

  public static final PropertyDefinition<String> MAIL_SMTP_USERNAME = new MailSMTPUsername();

  private static final class MailSMTPUsername extends PropertyDefinition<String>
  {
    private MailSMTPUsername()
    {
      // The value goes to the mail session factory rather than to a JVM system property.
      super("10x.mail.username");
    }

    protected void update(String value)
    {
      DefaultMailSessionFactory.setUsername(value);
    }

    public StringField createField()
    {
      StringField field = new StringField(UserMessages.SMTP_USERNAME, false, Property.VALUE.getLength(), StringField.EditorType.TEXT_BOX);
      field.setName(getName());
      field.setValue(DefaultMailSessionFactory.getUsername());
      return field;
    }
  }

  public static final PropertyDefinition<String> MAIL_SMTP_PASSWORD = new MailSMTPPassword();

  private static final class MailSMTPPassword extends PropertyDefinition<String>
  {
    private MailSMTPPassword()
    {
      super("10x.mail.password");
    }

    protected void update(String value)
    {
      DefaultMailSessionFactory.setPassword(value);
    }

    public StringField createField()
    {
      // Uses the PASSWORD editor type, and like the username field it is prefilled from the mail
      // session factory.
      StringField field = new StringField(UserMessages.SMTP_PASSWORD, false, Property.VALUE.getLength(), StringField.EditorType.PASSWORD);
      field.setName(getName());
      field.setValue(DefaultMailSessionFactory.getPassword());
      return field;
    }
  }

  // Password management

  public static final PropertyDefinition<com.ibm.tenx.app.admin.user.PasswordManagementStrategy> PASSWORD_MANAGEMENT_STRATEGY = new PasswordManagementStrategy();

  private static final class PasswordManagementStrategy extends PropertyDefinition<com.ibm.tenx.app.admin.user.PasswordManagementStrategy>
  {
    private PasswordManagementStrategy()
    {
      super("10x.passwordManagementStrategy");
    }

    protected void update(String value)
    {
      // Null selects ADMIN_PROVIDED. Any other value must exactly match a constant name, because
      // Enum.valueOf throws IllegalArgumentException otherwise: "PROMPT" works but "prompt" does
      // not.
      User.setPasswordManagementStrategy(value == null ? com.ibm.tenx.app.admin.user.PasswordManagementStrategy.ADMIN_PROVIDED : com.ibm.tenx.app.admin.user.PasswordManagementStrategy.valueOf(value));
    }

    public SingleSelectField<com.ibm.tenx.app.admin.user.PasswordManagementStrategy> createField()
    {
      SingleSelectField<com.ibm.tenx.app.admin.user.PasswordManagementStrategy> field = new SingleSelectField<com.ibm.tenx.app.admin.user.PasswordManagementStrategy>(UserMessages.PASSWORD_MANAGEMENT_STRATEGY, true, SingleSelectField.EditorType.LIST_BOX);
      field.setName(getName());
      field.setPlaceholder(null);
      // These three items are the only choices offered, and the selection is preset from User's
      // current strategy.
      field.addItem(com.ibm.tenx.app.admin.user.PasswordManagementStrategy.ADMIN_PROVIDED, UserMessages.ADMIN_PROVIDED);
      field.addItem(com.ibm.tenx.app.admin.user.PasswordManagementStrategy.SEND_EMAIL, UserMessages.SEND_EMAIL);
      field.addItem(com.ibm.tenx.app.admin.user.PasswordManagementStrategy.PROMPT, UserMessages.PROMPT);
      field.setValue(User.getPasswordManagementStrategy());
      return field;
    }
  }

  // Miscellaneous

  public static final PropertyDefinition<IFile> SYSTEM_HOME = new SystemHome();

  private static final class SystemHome extends PropertyDefinition<IFile>
  {
    private SystemHome()
    {
      super("10x.home");
    }

    protected void update(String value)
    {
      // Null clears the home. Otherwise the path is wrapped as a DiskFile, which is the IFile that
      // createField reads back.
      if (value == null)
        com.ibm.tenx.core.System.setHome(null);
      else
        com.ibm.tenx.core.System.setHome(new DiskFile(value));
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Field<IFile> createField()
    {
      FileField field = new FileField(UserMessages.SYSTEM_HOME, false, SelectFileDialog.SelectionMode.DIRECTORY);
      field.setName(getName());
      field.setPlaceholder(UIMessages.BROWSE.ellipsis());
      field.setValue(com.ibm.tenx.core.System.getHome());
      // The raw cast lets the FileField be returned as Field<IFile>, and the warnings this raises
      // are suppressed by the annotation.
      return (Field)field;
    }
  }
}
