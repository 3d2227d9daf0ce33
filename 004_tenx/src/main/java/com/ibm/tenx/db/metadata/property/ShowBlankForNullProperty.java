package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;

/**
 * Show blank for null property
 */
public class ShowBlankForNullProperty extends BooleanProperty {
  /**
   * Constructor
   */
  public ShowBlankForNullProperty() {
    super(MetadataType.ATTRIBUTE, "show-blank-for-null", MetadataMessages.SHOW_BLANK_FOR_NULL);
  }

  @Override
  public Boolean getDefault(MetadataRepository repo) {
    try {
      // Like the sibling properties, a null repository falls back to the built-in default.
      if (repo == null) {
        return super.getDefault(repo);
      }
      return repo.getDefaultProperties().getDefaultShowBlankForNull();
    } catch (BaseException be) {
      return super.getDefault(repo);
    }
  }
}
