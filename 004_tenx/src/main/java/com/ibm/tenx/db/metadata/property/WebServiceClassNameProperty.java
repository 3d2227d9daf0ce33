/*
 * Defines a required string property of up to 100 characters, checked by a JavaIdentifierFormat.
 * Its default comes from the repository's default web service when that can be read.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;

public class WebServiceClassNameProperty extends StringProperty {
  public WebServiceClassNameProperty(MetadataType type, String name, Message label) {
    super(type, name, label, true, 100, new JavaIdentifierFormat(label));
  }

  @Override
  public String getDefault(MetadataRepository repository) {
    // Without a repository there is no default. If reading the default properties throws, the
    // superclass default is used instead.
    if (repository == null) {
      return null;
    }
    try {
      return repository.getDefaultProperties().getDefaultWebService();
    } catch (BaseException e) {
      return super.getDefault(repository);
    }
  }
}
