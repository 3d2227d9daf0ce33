/*
 * Defines a "show-placeholder" boolean property for a caller-chosen element type, whose default
 * comes from the repository's default properties.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;

/**
 * Show placeholder property
 */
public class ShowPlaceholderProperty extends BooleanProperty {
  /**
   * Constructor
   */
  public ShowPlaceholderProperty(MetadataType type) {
    super(type, "show-placeholder", MetadataMessages.SHOW_PLACEHOLDER, true);
  }

  @Override
  public Boolean getDefault(MetadataRepository repo) {
    // no repository available
    if (repo == null) {
      // Without a repository, placeholders default to shown.
      return true;
    }

    try {
      return repo.getDefaultProperties().getDefaultShowPlaceholder();
    } catch (BaseException be) {
      // If reading the repository defaults fails, the inherited default applies.
      return super.getDefault(repo);
    }
  }
}
