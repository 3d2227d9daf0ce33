/*
 * Builds the administration settings screen: one form that shows system information, picks the
 * password management strategy, configures the mail server and lists the JVM system properties.
 * The constructor adds fields group by group, then runs the two visibility handlers once, because
 * they look fields up by name and need them all in place. A change of strategy shows or hides the
 * whole email server group. The JNDI/properties radio choice swaps the JNDI name field for the
 * SMTP fields. Saving validates, writes each named field's value to a stored Property row,
 * creating rows that are missing, and commits once.
 */
package com.ibm.tenx.app.admin.config.ui.property;

import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.DateStyle;
import com.ibm.tenx.core.util.TimeStyle;
import com.ibm.tenx.app.admin.config.model.Property;
import com.ibm.tenx.app.admin.user.PasswordManagementStrategy;
import com.ibm.tenx.app.admin.user.PropertyDefinition;
import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.app.admin.user.ui.ModuleIdentifier;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.mail.DefaultMailSessionFactory;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.InlineStyle;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.DateField;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldGroup;
import com.ibm.tenx.ui.form.field.NonEditableField;
import com.ibm.tenx.ui.form.field.SingleSelectField;
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.InformationDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Module whose content is the settings form; createContent builds a new SettingsForm on each call.
 */
public class SettingsModule extends Module {

  public SettingsModule() {
    super(UserMessages.SETTINGS, ModuleIdentifier.SETTINGS);
  }

  @Override
  protected Component createContent() {
    return new SettingsForm();
  }

  private static final class SettingsForm extends Form {

    /**
     * Handle to the email server group, kept so showOrHideEmailServerGroup can show or hide it as
     * a whole.
     */
    private FieldGroup _emailServer;
    /**
     * Radio choice between two translated option labels; its value is the translated label string
     * itself, which useJNDISettings compares against.
     */
    private SingleSelectField<String> useJNDISelectField;

    private SettingsForm() {
      super(FormStyle.PLAIN, Actions.SAVE);

      // System group
      addGroup(CoreMessages.SYSTEM, 1);
      addField(PropertyDefinition.SYSTEM_HOME, false);

      // Read-only snapshot of the server time taken when the form is built; it is not refreshed
      // afterwards.
      DateField systemTime = new DateField(UIMessages.SYSTEM_TIME, true, true);

      systemTime.setFormat(Context.currentContext().getDateTimeFormat(
          DateStyle.FULL, TimeStyle.FULL));
      systemTime.setEditable(false);
      systemTime.setValue(new Date());
      addField(systemTime);

      // Locale be the locale of the logged in user
      Locale currentUsersLocale = Context.currentContext().getLocale();

      // The server's default zone and the user's own context zone are both named in the user's
      // locale.
      NonEditableField<String> systemTimeZone = new NonEditableField<String>(
          UIMessages.SYSTEM_TIME_ZONE);

      systemTimeZone.setValue(TimeZone.getDefault()
          .getDisplayName(currentUsersLocale));
      addField(systemTimeZone);

      NonEditableField<String> yourTimeZone = new NonEditableField<String>(
          UIMessages.YOUR_TIME_ZONE);
      yourTimeZone.setValue(Context.currentContext().getTimeZone()
          .getDisplayName(currentUsersLocale));
      addField(yourTimeZone);

      // User management group
      addGroup(UserMessages.USER_MANAGEMENT, 1);

      Field<?> pwdMgt = PropertyDefinition.PASSWORD_MANAGEMENT_STRATEGY
          .createField();
      // Any change of strategy re-evaluates whether the email server group is visible.
      pwdMgt.addValueListener(new ValueListener() {
        @Override
        public void onValueChanged(ValueEvent e) {
          showOrHideEmailServerGroup();
        }
      });
      addField(pwdMgt);

      _emailServer = addGroup(UserMessages.EMAIL_SERVER, 1);
      addField(PropertyDefinition.MAIL_DEFAULT_FROM, false);
      addField(PropertyDefinition.MAIL_PRODUCT_TITLE, false);

      useJNDISelectField = new SingleSelectField<String>(
          "Please choose a mail settings option:", true,
          SingleSelectField.EditorType.RADIO_BUTTONS);
      useJNDISelectField
          .addItem(UserMessages.OBTAIN_FROM_JNDI.translate());
      useJNDISelectField
          .addItem(UserMessages.CONFIGURE_FROM_PROPERTIES.translate());
      useJNDISelectField.addValueListener(new ValueListener() {
        @Override
        public void onValueChanged(ValueEvent e) {
          doUseJNDIChanged();
        }
      });

      // Default radio choice: JNDI when the mail session factory reports a JNDI name, otherwise
      // the SMTP properties.
      if (DefaultMailSessionFactory.getJNDIName() != null) {
        useJNDISelectField.setValue(UserMessages.OBTAIN_FROM_JNDI
            .translate());
      }
      else {
        useJNDISelectField
            .setValue(UserMessages.CONFIGURE_FROM_PROPERTIES
                .translate());
      }
      addField(useJNDISelectField);

      // The indented fields below sit under the radio choice; doUseJNDIChanged shows and enables
      // either the JNDI name or the six SMTP fields, never both sets.
      addField(PropertyDefinition.MAIL_JNDI_NAME, true);

      addField(PropertyDefinition.MAIL_SMTP_AUTH, true);
      addField(PropertyDefinition.MAIL_SMTP_HOST, true);
      addField(PropertyDefinition.MAIL_SMTP_PORT, true);
      addField(PropertyDefinition.MAIL_SMTP_START_TLS_ENABLE, true);
      addField(PropertyDefinition.MAIL_SMTP_USERNAME, true);
      addField(PropertyDefinition.MAIL_SMTP_PASSWORD, true);

      // Properties group
      addGroup("systemProperties", new SystemPropertiesGroup());

      // Now that all fields are populated we can show or hide the email server
      // group.
      showOrHideEmailServerGroup();
      // These explicit calls set the initial visibility from the loaded values, after every field
      // they look up exists.
      doUseJNDIChanged();
      setMode(FormMode.EDIT);
    }

    /**
     * Creates the field from its property definition, so the field name matches the stored
     * property name; indent pads the label on the left by 40.
     */
    private void addField(PropertyDefinition<?> propDefn, boolean indent) {
      Field<?> field = propDefn.createField();
      if (indent) {
        field.getLabelComponent(null).setPaddingLeft(40);
      }
      addField(field);
    }

    /**
     * ADMIN_PROVIDED hides the email server group, PROMPT and SEND_EMAIL show it, and any other
     * strategy value throws BaseRuntimeException.
     */
    private void showOrHideEmailServerGroup() {
      // Even if we have a null value we will assume there the user is
      // prompted for input on all form submissions.
      PasswordManagementStrategy strategy = null;
      // Any failure reading the value is swallowed and treated like null, which falls back to
      // PROMPT, so the group stays visible.
      try {
        strategy = (PasswordManagementStrategy) getValue(PropertyDefinition.PASSWORD_MANAGEMENT_STRATEGY
            .getName());
      }
      catch (Throwable e) {
      }

      if (strategy == null) {
        strategy = PasswordManagementStrategy.PROMPT;
      }

      switch (strategy) {
        case ADMIN_PROVIDED:
          _emailServer.setVisible(false);
        break;
        case PROMPT:
        case SEND_EMAIL:
          _emailServer.setVisible(true);
        break;
        default:
          throw new BaseRuntimeException();
      }
    }

    /**
     * True only when the selected label equals the translated JNDI label; a null selection gives
     * false, which means the SMTP path.
     */
    private boolean useJNDISettings() {
      return UserMessages.OBTAIN_FROM_JNDI.translate()
          .equals(useJNDISelectField.getValue());
    }

    private void doUseJNDIChanged() {
      boolean useJNDI = useJNDISettings();
      // Fields are found by their definition name, so each must already have been added through
      // addField before this runs.
      getField(PropertyDefinition.MAIL_JNDI_NAME.getName()).setEditable(
          useJNDI);
      getField(PropertyDefinition.MAIL_JNDI_NAME.getName())
          .setVisible(useJNDI);
      getField(PropertyDefinition.MAIL_SMTP_AUTH.getName()).setEditable(
          !useJNDI);
      getField(PropertyDefinition.MAIL_SMTP_HOST.getName()).setEditable(
          !useJNDI);
      getField(PropertyDefinition.MAIL_SMTP_PORT.getName()).setEditable(
          !useJNDI);
      getField(PropertyDefinition.MAIL_SMTP_START_TLS_ENABLE.getName())
          .setEditable(!useJNDI);
      getField(PropertyDefinition.MAIL_SMTP_USERNAME.getName()).setEditable(
          !useJNDI);
      getField(PropertyDefinition.MAIL_SMTP_PASSWORD.getName()).setEditable(
          !useJNDI);
      getField(PropertyDefinition.MAIL_SMTP_AUTH.getName()).setVisible(
          !useJNDI);
      getField(PropertyDefinition.MAIL_SMTP_HOST.getName()).setVisible(
          !useJNDI);
      getField(PropertyDefinition.MAIL_SMTP_PORT.getName()).setVisible(
          !useJNDI);
      getField(PropertyDefinition.MAIL_SMTP_START_TLS_ENABLE.getName())
          .setVisible(!useJNDI);
      getField(PropertyDefinition.MAIL_SMTP_USERNAME.getName()).setVisible(
          !useJNDI);
      getField(PropertyDefinition.MAIL_SMTP_PASSWORD.getName()).setVisible(
          !useJNDI);

    }

    @Override
    public void validate() throws ValidationException {
      super.validate();

      // The JNDI name is checked only when email is in use and JNDI is selected; a null strategy
      // also counts as in use, since null is not ADMIN_PROVIDED.
      if (getValue(PropertyDefinition.PASSWORD_MANAGEMENT_STRATEGY
          .getName()) != PasswordManagementStrategy.ADMIN_PROVIDED
          && useJNDISettings()) {
        String jndiName = getString(PropertyDefinition.MAIL_JNDI_NAME
            .getName());
        try {
          // A failed lookup becomes a ValidationException carrying the JNDI name, and because save
          // calls validate first, nothing is written.
          InitialContext ctx = new InitialContext();
          ctx.lookup(jndiName);
        }
        catch (NamingException e) {
          throw new ValidationException(
              UserMessages.JAVA_MAIL_SESSION_LOOKUP_ERROR
                  .args(jndiName));
        }
      }
    }

    @Override
    public void save() throws BaseException, ValidationException {
      validate();
      // Indexes existing rows by name; when two rows share a name, the one read last wins.
      Map<String, Property> propsByName = new HashMap<String, Property>();
      for (Property prop : Property.select().execute()) {
        // Skip bad property data without a name.
        if (prop.getName() != null) {
          propsByName.put(prop.getName(), prop);
        }
      }

      // Fields without a name have no property to store and are skipped.
      for (Field<?> field : getFields()) {
        if (field.getName() == null) {
          continue;
        }

        String name = field.getName();
        Object value = field.getValue();

        // PropertyDefinition.toString turns the typed field value into the stored string form for
        // that property name.
        String stringValue = PropertyDefinition.toString(name, value);

        Property prop = propsByName.get(name);
        if (prop == null) {
          // A new row is registered with the current session; its name and value are set below and
          // written by the single commit.
          prop = (Property) Property.DEFINITION.newInstance();
          PersistenceSession.currentSession().saveOrUpdate(prop);
        }

        prop.setName(name);
        prop.setValue(stringValue);
      }

      PersistenceSession.currentSession().commit();

      // On the SMTP path the user gets a confirmation showing the saved host and port; the JNDI
      // path shows nothing after saving.
      if (!useJNDISettings()) {
        new InformationDialog(
            UIMessages.CHANGES_SAVED,
            UserMessages.SMTP_MAIL_CONFIGURATION_MESSAGE.args(
                getValue(PropertyDefinition.MAIL_SMTP_HOST.getName()),
                getValue(PropertyDefinition.MAIL_SMTP_PORT.getName())))
            .setVisible(true);
      }
    }
  }

  /**
   * Collapsed group holding the read-only table of JVM system properties.
   */
  private static final class SystemPropertiesGroup extends FieldGroup {

    private SystemPropertiesGroup() {
      super(UserMessages.SYSTEM_PROPERTIES, 1);
      addField(new SystemPropertiesTable());
      setExpanded(false);
    }
  }

  private static final class SystemPropertiesTable extends Table {

    private SystemPropertiesTable() {
      super(Actions.NONE, true);
      addStyle(Style.COMPACT);
      addColumn("property", UIMessages.PROPERTY);
      addColumn("value", UIMessages.VALUE);
      setPageSize(0);
      setPagingBarsVisible(false);
      setSelectable(false);
      setOrderBy("property");

      // Each key is cast to String, so a non-String key in the system properties would throw
      // ClassCastException; the key also serves as the row id, and rows are ordered by the
      // property column.
      Properties props = System.getProperties();
      List<TableRow> rows = new ArrayList<TableRow>();
      for (Object key : props.keySet()) {
        DefaultTableRow row = new DefaultTableRow((String) key);
        row.setValue("property", key);
        Label l = new Label(System.getProperty((String) key));
        // break-all lets long unbroken values wrap inside the cell.
        l.setStyle(new InlineStyle("word-break: break-all;"));
        row.setValue("value", l);
        rows.add(row);
      }
      setRows(rows);
    }
  }

}
