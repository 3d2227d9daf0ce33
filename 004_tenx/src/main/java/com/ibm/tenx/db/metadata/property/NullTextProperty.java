/*
 * Supplies the attribute property "null-text", whose default text comes from the repository's
 * default properties when a repository is given.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.UIMessages;

/**
 * Null text
 */
public class NullTextProperty extends MessageProperty {
  /**
   * Constructor
   */
  public NullTextProperty() {
    super(MetadataType.ATTRIBUTE, "null-text", MetadataMessages.NULL_TEXT, false);
  }

  @Override
  public String getDefault(MetadataRepository repo) {
    // Without a repository, the translated NONE message is used as the default.
    if (repo == null) {
      return UIMessages.NONE.translate();
    }

    try {
      return repo.getDefaultProperties().getDefaultNullText();
    } catch (BaseException be) {
      // Reading the repository defaults failed, so the inherited default is returned instead.
      return super.getDefault(repo);
    }
  }
}
