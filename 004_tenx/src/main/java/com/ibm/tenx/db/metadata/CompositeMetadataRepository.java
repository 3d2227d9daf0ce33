/*
 * Builds an in-memory directory holding one merged metadata XML file per metadata type, and hands
 * it to the base repository as the directory it reads from. For each type, the base documents come
 * from a file-system directory or, when that is null, from META-INF on the class path. Enrichment
 * files from required packages are merged into each base document, in the order given by the
 * "requires" attributes of the properties files. On the class path only, the registered
 * directories are merged next, then the system home overlay and last the tenant home overlay. The
 * sources are stored so that reset() can run the whole merge again.
 */
package com.ibm.tenx.db.metadata;

import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.file.FileManager;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StreamUtil;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.core.xml.InvalidXMLException;
import com.ibm.tenx.core.xml.XMLDocument;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class CompositeMetadataRepository extends MetadataRepository {

  private static final Logger s_log = Logger.getLogger(CompositeMetadataRepository.class);

  /**
   * Both tables are filled once, when the class loads, and every enrich call receives them. The
   * first maps an element name to the attribute used to match that element across documents. The
   * second lists the elements treated as containers.
   */
  private static final Map<String, String> s_keyAttributeNamesByElementName = new HashMap<String, String>();
  private static final List<String> s_containerElementNames = new ArrayList<String>();

  // the sources of the merge, kept so reset() can merge them again
  private IFile _metaInfDir;
  private IFile _systemHomeDir;
  private IFile _tenantHomeDir;
  /**
   * A null type means every type that has a file name is merged.
   */
  private MetadataType _type;

  static {
    MetadataUtil util = MetadataUtil.getInstance();
    s_keyAttributeNamesByElementName.putAll(util.getKeyAttributeNamesByElementName());
    s_containerElementNames.addAll(util.getContainerElementNames());
  }

  public CompositeMetadataRepository(IFile metaInfDir, IFile systemHomeDir, IFile tenantHomeDir,
      IFile writeToDir) {
    // Passes a null type, so every metadata type is merged.
    this(metaInfDir, systemHomeDir, tenantHomeDir, writeToDir, null);
  }
  
  public CompositeMetadataRepository(IFile metaInfDir, IFile systemHomeDir, IFile tenantHomeDir,
      IFile writeToDir, MetadataType type) {
    // The merge runs before the fields are assigned because the base constructor needs the
    // directory first. That is why createTempRepository is static and takes its sources as
    // arguments.
    super(createTempRepository(metaInfDir, systemHomeDir, tenantHomeDir, type));
    _metaInfDir = metaInfDir;
    _systemHomeDir = systemHomeDir;
    _tenantHomeDir = tenantHomeDir;
    _type = type;

    // With a null writeToDir, setWriteTo is never called.
    if (writeToDir != null) {
      setWriteTo(writeToDir);
    }
  }

  /**
   * The merged copy is read only when built, and saves go to the write directory, so a reload
   * merges the source files again; otherwise it would bring back the metadata as first loaded.
   */
  @Override
  public synchronized void reset() {
    // The new directory is set before super.reset(), so the reset works on the fresh merge and not
    // on the old one.
    setDirectory(createTempRepository(_metaInfDir, _systemHomeDir, _tenantHomeDir, _type));
    super.reset();
  }

  private static IFile createTempRepository(IFile metaInfDir, IFile systemHomeDir,
      IFile tenantHomeDir, MetadataType type) {
    long t0 = System.currentTimeMillis();
    // The ordered package list is computed once and reused for every type merged below.
    List<String> requiredMetadata = getRequiredMetadata(metaInfDir);

    if (!requiredMetadata.isEmpty()) {
      s_log.debug("Metadata will attempt to be loaded from the following directories in this order: "
          + requiredMetadata);
    }

    if (!MetadataRegistry.getDirectories().isEmpty()) {
      s_log.debug("Additional metadata will be loaded from the following directories in this order: "
          + MetadataRegistry.getDirectories());
    }

    // The merged files exist only in this memory directory.
    IFile tempRepository = FileManager.getInstance().newMemoryDirectory();

    // Types whose file name is null are skipped, so no file is created for them.
    if (type == null) {
      for (MetadataType aType : MetadataType.getTypes()) {
        if (aType.getFileName() != null) {
          // the properties file is read without required metadata or overlays
          if (aType == MetadataType.PROPERTIES) {
            readAndCopy(MetadataType.PROPERTIES, metaInfDir, null, null, null, tempRepository);
          }
          else {
            readAndCopy(aType, metaInfDir, requiredMetadata, systemHomeDir, tenantHomeDir,
                tempRepository);
          }
        }
      }
    }
    else {
      // Same rule as the loop above: the properties type never takes required packages or
      // overlays.
      if (type == MetadataType.PROPERTIES) {
        readAndCopy(MetadataType.PROPERTIES, metaInfDir, null, null, null, tempRepository);
      }
      else {
        readAndCopy(type, metaInfDir, requiredMetadata, systemHomeDir, tenantHomeDir, tempRepository);
      }
    }

    long t1 = System.currentTimeMillis();

    s_log.debug("Created composite repository (" + tempRepository + ") in " + (t1 - t0) + " ms");
    return tempRepository;
  }

  /**
   * Reads the top-level "requires" list, then reads the list of each named package, which must
   * exist. It checks that every requirement is itself in the top-level list, and expands each
   * package depth-first into itself followed by its requirements. Only the last copy of each name
   * is kept. Example: top level [a, b], a requires [b], b requires nothing. If the map yields a
   * then b, the expansions are [a, b] and [b], giving [a, b, b], which becomes [a, b]. Keeping the
   * last copy puts every package after each package that requires it, whatever the HashMap order.
   */
  private static List<String> getRequiredMetadata(IFile dir) {
    Map<String, List<String>> requiredPackagesByPackage = new HashMap<String, List<String>>();

    // With a null name and no throw, a missing top-level properties file yields an empty list, so
    // no packages are used.
    for (String pkg : getRequiredMetadata(dir, null, false)) {
      requiredPackagesByPackage.put(pkg, getRequiredMetadata(dir, pkg, true));
    }

    for (String pkg : requiredPackagesByPackage.keySet()) {
      List<String> requiredPackages = requiredPackagesByPackage.get(pkg);
      for (String requiredPkg : requiredPackages) {
        // A dependency that is not listed at the top level fails the whole merge. The check also
        // guarantees that getOrderedPackages finds every name as a key.
        if (!requiredPackagesByPackage.containsKey(requiredPkg)) {
          throw new BaseRuntimeException("Metadata required by \"" + pkg + "\" " + "not found "
              + "or not specified to be included: " + requiredPkg);
        }
      }
    }

    List<String> requiredMetadata = new ArrayList<String>();

    for (String pkg : requiredPackagesByPackage.keySet()) {
      requiredMetadata.addAll(getOrderedPackages(pkg, requiredPackagesByPackage));
    }

    int numPackages = requiredMetadata.size();
    for (int i = 0; i < numPackages; i++) {
      String pkg = requiredMetadata.get(i);

      boolean appearsLater = false;
      for (int j = i + 1; j < numPackages; j++) {
        if (requiredMetadata.get(j).equals(pkg)) {
          appearsLater = true;
          break;
        }
      }

      // Stepping i and numPackages back keeps the index on the element that slid into the removed
      // slot.
      if (appearsLater) {
        requiredMetadata.remove(i);
        i--;
        numPackages--;
      }
    }

    return requiredMetadata;
  }

  /**
   * Returns forPkg followed, depth-first, by each package it requires and their own requirements,
   * in list order. Duplicates are kept here; the caller removes them.
   */
  private static List<String> getOrderedPackages(String forPkg,
      Map<String, List<String>> requiredPackagesByPackage) {
    List<String> orderedPackages = new ArrayList<String>();

    orderedPackages.add(forPkg);

    List<String> requiredPackages = requiredPackagesByPackage.get(forPkg);
    if (!requiredPackages.isEmpty()) {
      for (String pkg : requiredPackages) {
        orderedPackages.addAll(getOrderedPackages(pkg, requiredPackagesByPackage));
      }
    }

    return orderedPackages;
  }

  /**
   * Finds the properties file under META-INF[/name] on the class path when metaInfDir is null, or
   * under metaInfDir[/name] otherwise. It returns the parsed "requires" value of the first child
   * element named "default" that has one. A missing file returns an empty list, or throws when
   * throwExceptionIfNotPresent is set. A parse error always throws.
   */
  private static List<String> getRequiredMetadata(IFile metaInfDir, String name,
      boolean throwExceptionIfNotPresent) {
    XMLDocument doc = null;

    if (metaInfDir == null) {
      StringBuffer resource = new StringBuffer();
      resource.append("META-INF/");

      if (name != null) {
        resource.append(name);
        resource.append("/");
      }

      resource.append(MetadataType.PROPERTIES.getFileName());

      InputStream is = StreamUtil.getStream(resource.toString());

      if (is == null) {
        if (throwExceptionIfNotPresent) {
          throw new BaseRuntimeException("Cannot find required metadata: " + resource);
        }

        return new ArrayList<String>();
      }

      try {
        doc = new XMLDocument(is);
      }
      catch (InvalidXMLException e) {
        throw new BaseRuntimeException("An error occurred parsing " + resource, e);
      }
    }
    else {
      if (name != null) {
        // Only the local parameter is reassigned; the caller's directory is unchanged.
        metaInfDir = metaInfDir.create(name);
      }

      IFile f = metaInfDir.create(MetadataType.PROPERTIES.getFileName());

      // A zero-length file counts as missing.
      if (!f.exists() || f.getSize() == 0) {
        if (throwExceptionIfNotPresent) {
          throw new BaseRuntimeException("Cannot find required metadata: " + f);
        }

        return new ArrayList<String>();
      }

      try {
        doc = new XMLDocument(f);
      }
      catch (InvalidXMLException e) {
        throw new BaseRuntimeException("An error occurred parsing " + f, e);
      }
    }
    
    for (Element propertiesElement : doc.getRoot().getChildren()) {
      if (ObjectUtil.equals(propertiesElement.getAttributeValue(SystemProperties.NAME.getName()), "default")) {
        // A "default" element without a requires attribute does not stop the scan; later children
        // are still checked.
        String requires = propertiesElement
            .getAttributeValue(SystemProperties.REQUIRES.getName());
        
        if (requires != null) {
          return SystemProperties.parseRequires(requires);
        }
      }
    }

    return new ArrayList<String>();
  }

  /**
   * Writes the merged document into the memory directory under the type's file name. When no
   * source yields a document, no file is written for that type. A failed write becomes an
   * unchecked exception.
   */
  private static void readAndCopy(MetadataType type, IFile metaInfDir,
      List<String> requiredMetadata, IFile systemHomeDir, IFile tenantHomeDir, IFile tempRepository) {
    XMLDocument doc;

    if (metaInfDir == null) {
      s_log.debug("Reading metadata from class path");
      // Only the class-path reader takes the home directories; the directory reader applies no
      // system or tenant overlay.
      doc = readFromClassPath(type, requiredMetadata, systemHomeDir, tenantHomeDir);
    }
    else {
      s_log.debug(String.format("Reading metadata from directory '%s'", metaInfDir.getName()));
      doc = readFromFileSystem(type, metaInfDir, requiredMetadata);
    }

    if (doc != null) {
      try {
        IFile f = tempRepository.create(type.getFileName());
        doc.write(f);
      }
      catch (BaseException e) {
        throw new BaseRuntimeException(e);
      }
    }
  }

  /**
   * For each base file of the type, parses it, then walks the required packages in order. Every
   * file in a package's subdirectory that matches the enrichment pattern is tagged with that
   * package name as its source and merged into the base. The per-file results are then merged into
   * one document, the first file acting as the base. Returns null only when there are no base
   * files.
   */
  private static XMLDocument readFromFileSystem(final MetadataType type, IFile dir,
      List<String> requiredMetadata) {
    XMLDocument combinedDocument = null;

    for (IFile file : MetadataUtil.getInstance().getMetadataFilesForType(type, dir)) {
      s_log.debug(String.format("Processing metadata file '%s", file.getName()));
      
      XMLDocument doc = null;
      try {
        doc = new XMLDocument(file);
      }
      catch (InvalidXMLException e) {
        throw new BaseRuntimeException("An error occurred parsing " + file, e);
      }

      if (requiredMetadata != null) {
        String fileName = file.getName();
        Pattern pattern = getEnrichmentFilePattern(type, fileName);

        for (String dirName : requiredMetadata) {
          IFile subDir = dir.create(dirName);

          // A required package with no subdirectory here is skipped without error.
          if (subDir.isDirectory()) {
            for (IFile enrichmentFile : subDir.list()) {
              if (pattern.matcher(enrichmentFile.getName()).matches()) {
                try {
                  s_log.debug(String.format("Processing enrichment file '%s'",
                      enrichmentFile.getName()));
                  XMLDocument otherDoc = new XMLDocument(enrichmentFile);

                  otherDoc.setSource(dirName);

                  if (doc == null) {
                    doc = otherDoc;
                  }
                  else {
                    enrichDocument(fileName, doc, otherDoc, type);
                  }
                }
                catch (InvalidXMLException e) {
                  throw new BaseRuntimeException("An error occurred parsing " + enrichmentFile, e);
                }
              }
            }
          }
        }
      }

      if (doc != null) {
        if (combinedDocument == null) {
          combinedDocument = doc;
        }
        else {
          combinedDocument.enrich(doc, s_containerElementNames, s_keyAttributeNamesByElementName);
        }
      }
    }

    return combinedDocument;
  }

  /**
   * For the type's main file, the type's own file-name regex is used. For any other file, the
   * pattern matches exactly that file name or the main file name, with dots escaped. Example: for
   * file "x.xml" with main name "y.xml", the pattern is "x\.xml|y\.xml".
   */
  private static Pattern getEnrichmentFilePattern(MetadataType type, String fileName) {
    Pattern enrichmentFilePattern;

    if (type.getFileName().equals(fileName)) {
      enrichmentFilePattern = type.getFileNameRegex();
    }
    else {
      String fileNamePattern = fileName.replace(".", "\\.");
      String basicNamePattern = type.getFileName().replace(".", "\\.");

      enrichmentFilePattern = Pattern.compile(fileNamePattern + "|" + basicNamePattern);
    }

    return enrichmentFilePattern;
  }

  /**
   * An enrichment of the main file is merged whole. For another file, the element name, key
   * attribute and key value are derived from the type and the file name, and that element is
   * searched for in the enrichment document. Its parent is cut down to that element alone, so only
   * it is merged. If the element is not found, or has no parent, nothing is merged.
   */
  private static void enrichDocument(String fileName, XMLDocument originalDoc,
      XMLDocument enrichmentDoc, final MetadataType type) {
    if (!type.getFileName().equals(fileName)) {
      String elementName = type.getName();
      String attributeName = type.getKeyProperty().getName();
      String attributeValue = type.getElementKeyFromFileName(fileName);

      Element enrichmentElement = findElement(elementName, attributeName, attributeValue,
          enrichmentDoc.getRoot());

      if (enrichmentElement != null && enrichmentElement.getParent() != null) {
        // This removes the siblings from the enrichment document itself, which is not used again
        // afterwards.
        enrichmentElement.getParent().retainAll(Arrays.asList(new Element[] { enrichmentElement }));
      }
      else {
        enrichmentDoc = null;
      }
    }

    if (enrichmentDoc != null) {
      originalDoc.enrich(enrichmentDoc, s_containerElementNames, s_keyAttributeNamesByElementName);
    }
  }

  /**
   * Searches depth-first and returns the first match in document order. A node that has the wanted
   * name but the wrong key is not searched further, since its children are not visited. A null
   * attribute name or value matches any element with that name.
   */
  private static Element findElement(String elementName, String attributeName,
      String attributeValue, Element root) {
    Element element = null;

    if (!root.getName().equals(elementName)) {
      for (@SuppressWarnings("unchecked")
      Iterator iterator = root.getChildren().iterator(); iterator.hasNext();) {
        Element child = (Element) iterator.next();
        Element e = findElement(elementName, attributeName, attributeValue, child);
        if (e != null) {
          element = e;
          break;
        }
      }
    }
    else {
      boolean matches = attributeName == null || attributeValue == null
          || (root.hasAttribute(attributeName) && attributeValue.equals(root
              .getAttributeValue(attributeName)));
      if (matches) {
        element = root;
      }
    }

    return element;
  }

  /**
   * For each base stream of the type, it merges four layers in order: the required packages, the
   * registered directories, the system home overlay and the tenant home overlay. The per-file
   * results are then combined, the first becoming the base. A layer found while doc is still null
   * becomes the base itself.
   */
  private static XMLDocument readFromClassPath(MetadataType type, List<String> requiredMetadata, IFile systemHomeDir, IFile tenantHomeDir) {
    XMLDocument combinedDocument = null;

    MetadataUtil metadataUtil = MetadataUtil.getInstance();
    Map<InputStream, String> streamMap = metadataUtil.getMetadataStreamsForType(type, "META-INF/");
    for (Map.Entry<InputStream, String> entry : streamMap.entrySet()) {
      InputStream stream = entry.getKey();
      String fileName = entry.getValue();
      s_log.debug(String.format("Processing metadata stream from file '%s", fileName));
      XMLDocument doc = null;

      if (stream != null) {
        try {
          doc = new XMLDocument(stream);
          
          // Base documents are tagged "_default" only when a home overlay will follow, so their
          // entries stay apart from the overlay sources.
          if (systemHomeDir != null || tenantHomeDir != null) {
            doc.setSource("_default");
          }
        }
        catch (InvalidXMLException e) {
          throw new BaseRuntimeException("An error occurred parsing " + fileName, e);
        }
      }

      if (requiredMetadata != null) {
        for (String dirName : requiredMetadata) {
          // Recomputed for each package, but the result depends only on the type and the file
          // name.
          Pattern enrichmentPattern = getEnrichmentFilePattern(type, fileName);
          Map<InputStream, String> streamToFileName = metadataUtil.getMetadataStreamsForType(type,
              "META-INF/" + dirName + "/", fileName, enrichmentPattern);

          for (Map.Entry<InputStream, String> subEntry : streamToFileName.entrySet()) {
            try {
              XMLDocument otherDoc = new XMLDocument(subEntry.getKey());

              otherDoc.setSource(dirName);

              if (doc == null) {
                doc = otherDoc;
              }
              else {
                enrichDocument(fileName, doc, otherDoc, type);
              }
            }
            catch (InvalidXMLException e) {
              throw new BaseRuntimeException("An error occurred parsing " + subEntry.getValue(), e);
            }
          }
        }
      }

      final Pattern enrichmentFilePattern = getEnrichmentFilePattern(type, fileName);
      if (!MetadataRegistry.getDirectories().isEmpty()) {
        for (String dir : MetadataRegistry.getDirectories()) {
          Map<InputStream, String> streamToFileName = metadataUtil.getMetadataStreamsForType(type,
              "META-INF/" + dir + "/", fileName, enrichmentFilePattern);

          for (Map.Entry<InputStream, String> subEntry : streamToFileName.entrySet()) {
            try {
              XMLDocument otherDoc = new XMLDocument(subEntry.getKey());

              otherDoc.setSource(dir);

              if (doc == null) {
                doc = otherDoc;
              }
              else {
                enrichDocument(fileName, doc, otherDoc, type);
              }
            }
            catch (InvalidXMLException e) {
              throw new BaseRuntimeException("An error occurred parsing " + subEntry.getValue(), e);
            }
          }
        }
      }

      if (systemHomeDir != null) {
        // The system overlay is tagged "system" only when a tenant overlay follows; otherwise it
        // is left untagged.
        String sourceName = null;
        if (tenantHomeDir != null) {
          sourceName = "system";
        }

        doc = overlayRuntimeConfiguration(fileName, type, enrichmentFilePattern, systemHomeDir,
            sourceName, doc);
      }

      // The tenant overlay is merged last and left untagged.
      if (tenantHomeDir != null) {
        doc = overlayRuntimeConfiguration(fileName, type, enrichmentFilePattern, tenantHomeDir,
            null, doc);
      }

      if (doc != null) {
        if (combinedDocument == null) {
          combinedDocument = doc;
        }
        else {
          combinedDocument.enrich(doc, s_containerElementNames, s_keyAttributeNamesByElementName);
        }
      }
    }

    return combinedDocument;
  }

  /**
   * Merges every file in configurationDir/META-INF whose name matches filePattern, tagging each
   * with sourceName when it is not null. Returns the updated document, which is the first matching
   * file when doc was null. A missing META-INF directory returns doc unchanged.
   */
  private static XMLDocument overlayRuntimeConfiguration(String fileName, MetadataType type,
      Pattern filePattern, IFile configurationDir, String sourceName, XMLDocument doc) {
    IFile subDir = configurationDir.create("META-INF");

    if (subDir.isDirectory()) {
      for (IFile f : subDir.list()) {
        if (filePattern.matcher(f.getName()).matches()) {
          try {
            XMLDocument otherDoc = new XMLDocument(f);

            if (sourceName != null) {
              otherDoc.setSource(sourceName);
            }

            if (doc == null) {
              doc = otherDoc;
            }
            else {
              enrichDocument(fileName, doc, otherDoc, type);
            }
          }
          catch (InvalidXMLException e) {
            throw new BaseRuntimeException("An error occurred parsing " + f, e);
          }
        }
      }
    }

    return doc;
  }

}
