/*
 * Optional boolean "case-sensitive" property of attributes whose default comes from the
 * repository's default properties, falling back to false when reading them fails.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;

/**
 * <p>
 * Specifies whether string search/comparisons are case sensitive.
 * 
 */
public class CaseSensitiveProperty extends BooleanProperty {

  public CaseSensitiveProperty() {
    super(MetadataType.ATTRIBUTE, "case-sensitive", MetadataMessages.CASE_SENSITIVE, false);
  }
  
  public Boolean getDefault(MetadataRepository repository) {
    try {
      // A null from the repository is returned as is; only a BaseException leads to the fallback
      // below.
      return repository.getDefaultProperties().getDefaultCaseSensitive();
    } catch (BaseException e) {
      // ignore
    }
    return super.getDefault(repository);
  }

}
