package com.ibm.tenx.db.metadata;

import java.io.File;
import java.net.URI;
import java.util.Collection;

/**
 * Interface for handling URI-based files
 */
public interface MetadataUriHandler
{
  /**
   * Indicates if this handler support the given URI scheme
   */
  public boolean isSchemeSupported(String scheme);
  
  /**
   * Return a collection of files found at the given URI.
   */
  public Collection<File> getFilesForUri(URI uri);
}
