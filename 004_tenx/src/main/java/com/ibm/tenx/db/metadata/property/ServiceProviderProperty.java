/*
 * Defines required PROPERTIES entries that name a class implementing a given interface, with the
 * default implementation's class name as the default value. The property name is derived from the
 * interface. MetadataProperty's static initializer creates such properties for the logger factory,
 * the message manager and the identity generator. The editor is a text box whose validator loads
 * the entered class name and checks it against the interface.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.Factory;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldValidator;
import com.ibm.tenx.ui.form.field.StringField;

/**
 * Service provider property
 */
public class ServiceProviderProperty extends StringProperty {
  /**
   * Interface that an entered class must implement; it is handed to each field's validator.
   */
  private Class<?> _interface;

  /**
   * Constructor
   *
   * @param group property group
   * @param label property label
   * @param interfaceClass interface the service provider has to implement
   * @param defaultImpl default implementation
   */
  public ServiceProviderProperty(Message group, Message label, Class<?> interfaceClass,
      Class<?> defaultImpl) {
    super(MetadataType.PROPERTIES, Factory.createPropertyName(interfaceClass), label, true);
    _interface = interfaceClass;

    setGroup(group);
    // With no default implementation, the default value stays unset.
    if (defaultImpl != null) {
      setDefault(defaultImpl.getName());
    }
  }

  @Override
  public Field<String> createField(MetadataRepository repo) {
    return new ServiceProviderField(getLabel(), isRequired(), _interface);
  }

  /**
   * Service provider field
   */
  private static final class ServiceProviderField extends StringField {
    private ServiceProviderField(Message label, boolean required, Class<?> interfaceClass) {
      super(label, required, 100, StringField.EditorType.TEXT_BOX);
      addValidator(new ServiceProviderFieldValidator(interfaceClass));
    }
  }

  /**
   * Service provider field validator
   */
  private static final class ServiceProviderFieldValidator implements FieldValidator {
    private Class<?> _interface;

    private ServiceProviderFieldValidator(Class<?> interfaceClass) {
      _interface = interfaceClass;
    }

    @Override
    public void validate(Field<?> field, Object value) throws ValidationException {
      if (value != null) {
        Class<?> c = null;
        try {
          // Class.forName also initializes the named class, so validation can run its static code;
          // any failure, including errors, is reported as class not found.
          c = Class.forName(StringUtil.toString(value));
        } catch (Throwable t) {
          throw new ValidationException(CoreMessages.CLASS_NOT_FOUND.args(value));
        }

        // A loadable class that is not a subtype of the interface is rejected, while null values
        // skip both checks.
        if (!_interface.isAssignableFrom(c)) {
          throw new ValidationException(CoreMessages.X_DOES_NOT_IMPLEMENT_THE_Y_INTERFACE.args(value,
              _interface.getName()));
        }
      }
    }
  }
}
