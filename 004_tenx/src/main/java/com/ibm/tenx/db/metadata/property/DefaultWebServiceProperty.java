/*
 * Optional "default-web-service" property of entities, entered in a text box and formatted with
 * JavaIdentifierFormat, whose default comes from the repository's default properties.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.form.field.StringField;

/**
 * <p>
 * A property for specifying the default web service for entities.
 * 
 */
public class DefaultWebServiceProperty extends StringProperty {

  public DefaultWebServiceProperty() {
    super(MetadataType.ENTITY, "default-web-service", null, MetadataMessages.WEB_SERVICE, false,
        100, new JavaIdentifierFormat(MetadataMessages.CLASS_NAME), StringField.EditorType.TEXT_BOX, null);
  }

  public String getDefault(MetadataRepository repository) {
    try {
      // On a BaseException from the repository the base default is used; a null result is returned
      // unchanged.
      return repository.getDefaultProperties().getDefaultWebService();
    } catch (BaseException e) {
      // ignore
    }
    return super.getDefault(repository);
  }

}
