package com.ibm.tenx.db.metadata;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.FileUtil;
import com.ibm.tenx.core.util.RegExUtil;
import com.ibm.tenx.core.util.StreamUtil;
import com.ibm.tenx.db.metadata.property.ListProperty;
import com.ibm.tenx.db.metadata.property.MetadataProperty;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Utility class for metadata operations.
 */
public class MetadataUtil
{
  /**
   * Shared by every instance and method of this class for logging.
   */
  private static final Logger s_log = Logger.getLogger(MetadataUtil.class);
  
  /**
   * The current classpath elements. Initially empty, requiring one-time initialization.
   */
  private static final List<URI> s_classPathElements = new ArrayList<URI>();

  /**
   * The instance of the MetadataUtil class.
   */
  private static final MetadataUtil s_instance = new MetadataUtil();

  /**
   * A set of file objects that might contain metadata (either directly or within a JAR).
   */
  private Collection<File> _metadataFiles = new HashSet<File>();
  
  /**
   * A set of file patterns that might contain metadata.
   */
  private Collection<Pattern> _metadataFilePatterns = new HashSet<Pattern>();
  
  /**
   * Collection of registered metadata uri handler instances.
   */
  private List<MetadataUriHandler> _metadataUriHandlers = new ArrayList<MetadataUriHandler>();
  
  /**
   * Create a new instance of the MetadataUtil class.
   */
  private MetadataUtil()
  {
    //force loading the metadata classes
    for (MetadataType type : MetadataType.getTypes())
    {
      // Loading each class runs its static initializers. Those register the metadata properties
      // that later lookups such as MetadataProperty.getProperties depend on. A missing class fails
      // the creation of the shared instance.
      try
      {
        Class.forName(type.getClassName());
      }
      catch (ClassNotFoundException e)
      {
        throw new BaseRuntimeException(e);
      }
    }
  }
  
  /**
   * Get the MetadataUtil instance.
   * 
   * @return a MetadataUtil instance
   */
  public static MetadataUtil getInstance()
  {
    return s_instance;
  }
  
  /**
   * Register a metadata uri handler implementation. If an instance has already been registered,
   * the operation is a no-op.
   * 
   * @param handler a metadata uri handler instance
   */
  public void registerMetadataUriHandler(MetadataUriHandler handler)
  {
    // The check uses the handler's equals, so an equal handler counts as already registered. Order
    // of registration decides which handler wins for a scheme, because only the first match is
    // used.
    if (!_metadataUriHandlers.contains(handler))
    {
      _metadataUriHandlers.add(handler);
    }
  } 
  
  /**
   * Unregister a metadata uri handler implementation. An instance of the handler is removed from
   * the cache.
   * 
   * @param handler a metadata uri handler instance
   */
  public boolean unregisterMetadataUriHandler(MetadataUriHandler handler)
  {
    return _metadataUriHandlers.remove(handler);
  }
  
  /**
   * Get all key attribute names for metadata elements.
   * 
   * @return a map of key attribute names keyed be element names
   */
  public Map<String, String> getKeyAttributeNamesByElementName()
  {
    Collection<MetadataType> types = MetadataType.getTypes();
    return getKeyAttributeNamesByElementName(types.toArray(new MetadataType[0]));
  }

  /**
   * Get key attribute names for the specified types.
   * 
   * @param types the metadata types to process
   * @return a map of key attribute names keyed be element names
   */
  public Map<String, String> getKeyAttributeNamesByElementName(MetadataType... types)
  {
    Map<String, String> keyAttributeNamesByElementName = new HashMap<String, String>();

    if (types != null)
    {
      for (MetadataType type : types)
      {
        // Types with the same name overwrite each other, so the last one in the array wins. A null
        // key property throws here.
        keyAttributeNamesByElementName.put(type.getName(), type.getKeyProperty().getName());
      }
    }

    return keyAttributeNamesByElementName;
  }

  /**
   * Get all container metadata element names.
   * 
   * @return a list of element names that contain other elements in the metadata format
   */
  public List<String> getContainerElementNames()
  {
    Collection<MetadataType> types = MetadataType.getTypes();
    return getContainerElementNames(types.toArray(new MetadataType[0]));
  }

  /**
   * Get all container metadata element names for the specified types.
   * 
   * @param types the metadata types to process
   * @return a list of element names that contain other elements in the metadata format
   */
  public List<String> getContainerElementNames(MetadataType... types)
  {
    List<String> containerElementNames = new ArrayList<String>();

    if (types != null)
    {
      for (MetadataType type : types)
      {
        // Only types stored in a single named file get their root element added as a container.
        // Each list property adds its own tag, and duplicates are kept.
        if (type.getFileName() != null)
        {
          //the type's metadata name is the tag of the element that contains the element being
          //registered
          containerElementNames.add(type.getRootName());
        }
        for (MetadataProperty<?> property : MetadataProperty.getProperties(type))
        {
          if (property instanceof ListProperty)
          {
            //the property's metadata name is the tag of the element that contains the element being
            //registered
            containerElementNames.add(property.getName());
          }
        }
      }
    }

    return containerElementNames;
  }

  /**
   * Gets the metadata streams for the given element type. This method handles types that do not
   * support separate files for each element.
   * 
   * @param type the element type
   * @param dir The directory relative to the root of the JAR or implied beginning of the file path
   * @return a map of metadata file names keyed by stream
   */
  public Map<InputStream, String> getMetadataStreamsForType(MetadataType type, String dir)
  {
    return getMetadataStreamsForType(type, dir, type.getFileName(), type.getFileNameRegex());
  }
  
  /**
   * Gets the metadata streams for the given element type. This method handles types that do not
   * support separate files for each element.
   * 
   * @param type the element type
   * @param dir The directory relative to the root of the JAR or implied beginning of the file path
   * @param fileName the file name of the metadata
   * @param pattern a pattern for finding metadata files or streams
   * @return a map of metadata file names keyed by stream
   */
  public Map<InputStream, String> getMetadataStreamsForType(
    MetadataType type,
    String dir,
    String fileName,
    Pattern pattern)
  {
    Map<InputStream, String> fileNameToStream;
    
    if (type.isFilePerElementSupported())
    {
      fileNameToStream = getInstance().getMetadataStreams(dir, pattern);
    }
    else
    {
      fileNameToStream = new HashMap<InputStream, String>();
      
      // Makes sure exactly one slash separates the directory and the file name, so "meta" and
      // "meta/" both resolve to "meta/x.xml".
      dir = dir.endsWith("/") ? dir : dir + "/";
      
      InputStream stream = StreamUtil.getStream(dir + fileName);
      if (stream != null)
      {
        fileNameToStream.put(stream, fileName);
      }
    }
    
    return fileNameToStream;
  }
  
  /**
   * Gets the metadata file objects for the given element type. This method handles types that do
   * not support separate files for each element.
   * 
   * @param type the element type
   * @param dir The directory relative to the root of the JAR or implied beginning of the file path
   * @return a list of metadata files
   */
  public List<IFile> getMetadataFilesForType(MetadataType type, IFile dir)
  {
    List<IFile> files;
    
    if (type.isFilePerElementSupported())
    {
      files = getInstance().getMetadataFiles(dir, type.getFileNameRegex());
    }
    else
    {
      files = new ArrayList<IFile>();
      
      IFile file = dir.create(type.getFileName());
      if (file != null && file.exists())
      {
        files.add(file);
      }
    }
    
    return files;
  }

  /**
   * Get metadata files on a server file system within a directory.
   * 
   * @param dir the directory to be searched for metadata files
   * @param pattern regular expression for metadata files
   * @return list of matching files
   */
  public List<IFile> getMetadataFiles(IFile dir, Pattern pattern)
  {
    return FileUtil.getListing(dir, true, false, false, pattern);
  }

  /**
   * Get metadata file streams for a given directory offset under all paths on the class path. This
   * would include directories within JARs.
   * 
   * @param dir The directory relative to the root of the JAR or implied beginning of the file path
   * @param fileNamePattern the pattern to locate files containing metadata; used to find metadata
   *          files under the given directory
   * @return a map of file names of found metadata files keyed by input stream
   */
  public Map<InputStream, String> getMetadataStreams(String dir, Pattern fileNamePattern)
  {
    findMetadataFiles();
    Map<InputStream, String> inputStreamToFileName = new HashMap<InputStream, String>();

    // Converts either kind of separator into the platform one, so the directory regex below is
    // built from a single known separator.
    dir = File.separatorChar == '/' ? dir.replace("\\", File.separator) :
      dir.replace("/", File.separator);

    if (!dir.endsWith(File.separator))
    {
      dir = dir + File.separator;
    }
    // Each separator becomes a character class that matches '/' or '\'. This lets one pattern
    // match both file-system paths and archive entry names, which always use '/'.
    String directoryRegex = dir.replace(File.separator, "[/\\\\]");  //allow either type separator
    dir = RegExUtil.scrub(dir, false);

    // The leading ".*" lets the directory appear anywhere in a canonical path or entry name. For
    // example, "meta/" with "x\\.xml" becomes ".*meta[/\\\\](x\\.xml)". The file name pattern is
    // not anchored to a single path segment.
    Pattern fullPattern = Pattern.compile(".*" + directoryRegex + "(" + fileNamePattern.toString() + ")");

    //Search all files directly or within JARs for metadata files
    for (File file : _metadataFiles)
    {
      inputStreamToFileName.putAll(getInputStreamsFromFile(file, fullPattern));
    }

    return inputStreamToFileName;
  }

  /**
   * Finds metadata files and archives under all class path elements. The collection of discovered
   * metadata files is cached and used for subsequent searches.
   */
  private synchronized void findMetadataFiles()
  {
    // The scan happens once. A non-empty cache is never rebuilt, so handlers registered after the
    // first search are not used. If the first scan finds nothing, it repeats on every call.
    if (!_metadataFiles.isEmpty())
    {
      return;
    }

    for (MetadataType type : MetadataType.values())
    {
      Pattern filePattern = type.getFileNameRegex();
      if (filePattern != null)
      {
        // The pattern is wrapped so that it matches the end of a full canonical path, not just a
        // bare file name.
        _metadataFilePatterns.add(Pattern.compile(".*(" + filePattern.pattern() + ")"));
      }
    }

    //Build collection of metadata files (either directly or within a JAR) under all paths on the
    //class path
    for (URI uri : getClassPathElements())
    {
      Collection<File> files = new ArrayList<File>();

      String scheme = uri.getScheme();
      // getScheme returns null for relative URIs, and equals would throw on that. Class loader
      // resources normally come with a scheme.
      if (scheme.equals("file"))
      {
        //Search directory
        files.add(new File(uri));
      }
      else if (scheme.equals("jar"))
      {
        //Search JAR file
        files.add(getFileFromJarUri(uri));
      }
      else if (scheme.equals("wsjar"))
      {
        //Websphere jar uris use the wsjar scheme; the leading "ws" is removed so that they can be
        //loaded like normal jars.
        try
        {
          // Dropping the first two characters turns "wsjar:..." into "jar:...".
          files.add(getFileFromJarUri(new URI(uri.toString().substring(2))));
        }
        catch (URISyntaxException e)
        {
          s_log.error(String.format("Unable to modify Websphere JAR URI '%s'", uri));
        }
      }
      else
      {
        //Leverage a registered metadata URI handler if one exists for the current URI scheme
        for (MetadataUriHandler handler : _metadataUriHandlers)
        {
          if (handler.isSchemeSupported(scheme))
          {
            Collection<File> metadataFiles = handler.getFilesForUri(uri);
            if (metadataFiles != null)
            {
              files.addAll(metadataFiles);
            }

            // Only the first handler that supports the scheme is consulted, even when it returns
            // no files.
            break;
          }
        }
        
        if (files.isEmpty())
        {
          s_log.debug(String.format("No supported files found at URI '%s'", uri));
        }
      }

      //Traverse through files to find metadata files
      for (File file : files)
      {
        //a JAR URI that could not be resolved yields no file
        if (file != null)
        {
          findMetadataFiles(file);
        }
      }
    }
  }
  
  /**
   * Create a JAR file object from a JAR URI
   * 
   * @param uri URI for a JAR file
   * @return a file object for a JAR file URI
   */
  private File getFileFromJarUri(URI uri)
  {
    File file = null;

    try
    {
      URL url = uri.toURL();
      JarURLConnection connection = null;
      try
      {
        connection = (JarURLConnection) url.openConnection();
        // Turning caches off keeps this probe from leaving a shared cached JarFile open.
        connection.setUseCaches(false);
        file = new File(connection.getJarFileURL().toURI());
      }
      finally
      {
        try
        {
          if (connection != null)
          {
            // Getting the input stream and closing it releases the jar file that the connection
            // opened.
            connection.getInputStream().close();
          }

        }
        catch (IOException e)
        {
          s_log.debug(String.format("Error closing JAR file for URI '%s'", uri));
        }
      }
    }
    catch (URISyntaxException e)
    {
      s_log.debug(String.format("Error converting URI '%s' to JAR file URL", uri));
    }
    catch (IOException e)
    {
      s_log.error(String.format("Unable to open JAR file for URI '%s'", uri));
    }
    
    return file;
  }

  /**
   * Recursively collects whole archives, since their entries are filtered later, and plain files
   * whose canonical path matches any type pattern. Results go into the cached set.
   */
  private void findMetadataFiles(File file)
  {
    if (file.isDirectory())
    {
      //Walk the directory listing
      File[] fileList = file.listFiles();
      if (fileList != null)
      {
        for (File f : fileList)
        {
          findMetadataFiles(f);
        }
      }
    }
    else if (isArchive(file))
    {
      s_log.debug("Metadata archive file: " + file.getPath());
      // Archives are added without checking their contents. Their entries are filtered by pattern
      // in getInputStreamsFromArchiveFile.
      _metadataFiles.add(file);
    }
    else if (file.exists())
    {
      String filePath = null;
      try
      {
        filePath = file.getCanonicalPath();

        for (Pattern pattern : _metadataFilePatterns)
        {
          Matcher m = pattern.matcher(filePath);
          if (m.matches())
          {
            s_log.debug("Metadata file: " + filePath);
            _metadataFiles.add(file);
            break;
          }
        }
      }
      catch (IOException e)
      {
        s_log.error(String.format("Unable to create input stream for file '%s'", filePath), e);
      }
    }
  }

  /**
   * Return the class path elements that might contain metadata files, i.e. those containing a
   * META-INF directory.
   * 
   * @return the class path elements
   */
  private static List<URI> getClassPathElements()
  {
    // The list is filled lazily without synchronization and never refreshed. A failed or empty
    // lookup is retried on later calls. Each URI points at a META-INF directory, not at the
    // classpath root.
    if (s_classPathElements.isEmpty())
    {
      ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
      try
      {
        // Uses the context class loader of the calling thread, so the result depends on which
        // thread triggers the first scan.
        Enumeration<URL> urlEnumeration = classLoader.getResources("META-INF/");
        while (urlEnumeration.hasMoreElements())
        {
          URL url = urlEnumeration.nextElement();
          try
          {
            URI uri = url.toURI();
            s_log.debug("Metadata classpath element: " + uri);
            s_classPathElements.add(uri);
          }
          catch (URISyntaxException e)
          {
            s_log.debug(String.format("Unable to get URI for url '%s'", url));
          }
        }
      }
      catch (IOException e)
      {
        s_log.error("Unable to read resources using class loader");
      }
    }
    return s_classPathElements;
  }
  
  /**
   * Build a list of input streams for metadata file streams. If a metadata file stream is found
   * within a JAR file an input stream is build for all entries of the JAR that match the specified
   * pattern.
   * 
   * @param file A directory or file
   * @param fileNamePattern pattern of metadata file names
   * @return a map of streams, along with a filename to be used in error handling paths
   */
  private static Map<InputStream, String> getInputStreamsFromFile(
    File file,
    Pattern fileNamePattern)
  {
    // Streams are keys, so a name can repeat across matches. Callers own the returned streams and
    // must close them.
    Map<InputStream, String> map = new HashMap<InputStream, String>();
    if (file.isDirectory())
    {
      File[] fileList = file.listFiles();
      if (fileList != null)
      {
        for (File f : fileList)
        {
          map.putAll(getInputStreamsFromFile(f, fileNamePattern));
        }
      }
    }
    else if (isArchive(file))
    {
      try
      {
        map.putAll(getInputStreamsFromArchiveFile(file, fileNamePattern));
      }
      catch (IOException e)
      {
        s_log.error(
          String.format("Unable to get input streams from archive file '%s'", file.getName()), e);
      }
    }
    else if (file.exists())
    {
      String filePath = null;
      try
      {
        filePath = file.getCanonicalPath();

        Matcher m = fileNamePattern.matcher(filePath);
        if (m.matches())
        {
          s_log.debug(String.format("Building input stream for metadata file '%s'", filePath));
          // This file stream stays open and is handed to the caller.
          map.put(new FileInputStream(file), file.getName());
        }
      }
      catch (IOException e)
      {
        s_log.error(String.format("Unable to create input stream for file '%s'", filePath), e);
      }
    }
    return map;
  }
  
  /**
   * Indicates whether the file is an archive type supported by this implementation.
   * 
   * @param file the file to be checked
   * @return true if the file is an archive type supported by this implementation, false otherwise
   */
  private static boolean isArchive(File file)
  {
    String fileName = file.getName().toLowerCase();
    
    return fileName.endsWith(".jar") || fileName.endsWith(".war") || fileName.endsWith(".ear");
  }

  /**
   * Build a list of input streams for metadata file streams. If a metadata file stream is found
   * within a JAR file an input stream is build for all entries of the JAR that match the specified
   * pattern.
   * 
   * @param archiveFile the archive file
   * @param fileNamePattern pattern of metadata file names
   * @return a map of streams, along with a filename to be used in error handling paths
   */
  private static Map<InputStream, String> getInputStreamsFromArchiveFile(
    File archiveFile,
    Pattern fileNamePattern)
    throws IOException
  {
    // Each matching entry is read fully into memory. The archive can then be closed here while the
    // copies stay readable.
    Map<InputStream, String> inputStreamToFileName = new HashMap<InputStream, String>();
    ZipFile zipFile = null;
    try
    {
      zipFile = new ZipFile(archiveFile);
      Enumeration<? extends ZipEntry> entryEnumeration = zipFile.entries();
      while (entryEnumeration.hasMoreElements())
      {
        ZipEntry zipEntry = entryEnumeration.nextElement();
        String filePath = zipEntry.getName();

        Matcher m = fileNamePattern.matcher(filePath);
        if (m.matches())
        {
          try
          {
            //Strip trailing slash and use base file entry name as filename
            String fileName = filePath.endsWith("/") ? filePath.substring(0, filePath.length() - 1) :
              filePath;
            // Uses the original path, so an entry like "a/b/" yields an empty name even though the
            // trailing slash was stripped above.
            if (filePath.indexOf("/") != -1)
            {
              fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            }

            s_log.debug(
              String.format("Building input stream from archive for metadata file '%s'", filePath));
            inputStreamToFileName.put(copyInputStream(zipFile.getInputStream(zipEntry)), fileName);
          }
          catch (IOException e)
          {
            s_log.error(
              String.format("Unable to copy input stream for archive file entry '%s'", filePath),
              e);
          }
        }
      }
    }
    finally
    {
      //Close archive
      if (zipFile != null)
      {
        try
        {
          zipFile.close();
        }
        catch (IOException e)
        {
          s_log.error(String.format("Unable to close archive file '%s'", zipFile.getName()), e);
          // A failure to close is rethrown unchecked and replaces any result or earlier exception.
          throw new BaseRuntimeException(e);
        }
      }
    }

    return inputStreamToFileName;
  }

  /**
   * Create a byte array InputStream that can be read without regard to the originating stream. This
   * allows an archive or other stream to be closed while the copied stream can still be
   * read/processed.
   * 
   * @param original an existing InputStream
   * @return a copy of the the original. Only the source stream is consumed.
   */
  private static InputStream copyInputStream(InputStream original)
    throws IOException
  {
    ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int bytesRead;
    // read returns -1 at end of stream. A return of zero bytes just loops again.
    while ((bytesRead = original.read(buffer)) > -1)
    {
      byteOutputStream.write(buffer, 0, bytesRead);
    }
    byteOutputStream.flush();
    return new ByteArrayInputStream(byteOutputStream.toByteArray());
  }
}
