/*
 * Loads, caches and writes the metadata elements of one MetadataType, read either from XML files
 * in a directory or from XML streams found under a package path. The first call to getElements
 * merges all source documents into one, upgrades it to the current format version and builds the
 * elements in ordered passes; later lookups and edits use the cached list and the key map built
 * alongside it. Saving one element or deleting keys updates that cache and fires listener events,
 * while saving a whole list also calls commit, which writes either one file or one file per
 * element and then removes files of the other layout. Loading, saving, deleting and committing
 * synchronize on the instance.
 */
package com.ibm.tenx.db.metadata;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.FileException;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.GenericsUtil;
import com.ibm.tenx.core.util.ListUtil;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.core.xml.InvalidXMLException;
import com.ibm.tenx.core.xml.XMLDocument;
import com.ibm.tenx.db.metadata.property.ListProperty;
import com.ibm.tenx.db.metadata.property.MetadataElementProperty;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.db.metadata.upgrade.MetadataUpgradeManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Repository of elements of a specific type.
 * 
 */
public class ElementRepository {

  /**
   * Root attribute that records the format version of a stored document; it is read on load and
   * written again by commit.
   */
  private static final String VERSION = "format-version";
  private static final Logger s_log = Logger.getLogger(ElementRepository.class);
  private MetadataRepository _parent;
  private MetadataType _type;
  private IFile _readFromDir;
  private IFile _writeToDir;
  private String _packageName;
  /**
   * Filled lazily by getElements and kept sorted; null means nothing has been loaded yet.
   */
  private List<MetadataElement> _elements;
  /**
   * Key index over _elements; saving a whole list sets it to null so that getElementsByKey
   * rebuilds it from the new list.
   */
  private Map<String, MetadataElement> _elementsByKey;
  /**
   * Format version of the loaded data: 0 until a document supplies one, then replaced by the
   * version the upgrade step returns; commit stamps it onto every file it writes.
   */
  private int _version;

  /**
   * Directory-backed repository: reads and writes use the same directory until setWriteTo changes
   * the write target.
   */
  ElementRepository(MetadataRepository parent, MetadataType type, IFile dir) {
    _parent = parent;
    _type = type;
    _readFromDir = dir;
    _writeToDir = dir;
  }

  /**
   * Stream-backed repository: elements are read from streams under the package path, and because
   * there is no write directory, commit throws until setWriteTo supplies one.
   */
  ElementRepository(MetadataRepository parent, MetadataType type, String packageName) {
    _parent = parent;
    _type = type;
    _packageName = packageName;
  }

  /**
   * Loads only on the first call; each later call returns a fresh copy of the cached list, so
   * callers can change their copy without altering the repository.
   */
  synchronized List<? extends MetadataElement> getElements() throws BaseException {
    if (_elements == null) {
      _elements = new ArrayList<>();
      _elementsByKey = new HashMap<>();
      XMLDocument doc = getDocument();
      if (doc != null) {
        Element root = doc.getRoot();
        // With no version attribute, _version keeps its prior value, 0 on a first load, so the
        // upgrade starts from version 0.
        if (root.hasAttribute(VERSION)) {
          _version = Integer.parseInt(root.getAttributeValue(VERSION));
        }
        // The upgrade runs on the merged root before any element is built from it; its return
        // value becomes the version that commit writes back.
        _version = MetadataUpgradeManager.upgrade(_type, root, _version);
        Map<Element, MetadataElement> metadataElementsByXmlElement = new HashMap<>();
        // The first pass builds each top-level element and indexes it both by key and by its XML
        // node; a later duplicate key replaces the earlier entry in the key map, but both elements
        // stay in the list.
        for (Element child : root.getChildren()) {
          MetadataElement element = _type.fromXML(_parent, null, child, false);
          _elements.add(element);
          _elementsByKey.put(element.getKey(), element);
          metadataElementsByXmlElement.put(child, element);
        }
        // These are separate passes so that every top-level element exists and is indexed before
        // any children are populated, any references are finalized or any state is set to saved.
        for (Element child : doc.getRoot().getChildren()) {
          MetadataElement element = metadataElementsByXmlElement.get(child);
          _type.populateChildren(null, element, child);
        }
        for (Element child : doc.getRoot().getChildren()) {
          MetadataElement element = metadataElementsByXmlElement.get(child);
          element.finalizeReferences();
        }
        for (Element child : doc.getRoot().getChildren()) {
          MetadataElement element = metadataElementsByXmlElement.get(child);
          setSaved(element);
        }
      }
      else {
        // A new file starts at the latest format, so it is not upgraded again when read back.
        _version = MetadataUpgradeManager.upgrade(_type, new Element(_type.getRootName()), _version);
      }
      populateSeedData();
      ListUtil.sort(_elements);
    }
    return new ArrayList<>(_elements);
  }

  /**
   * Returns null when there is no source file or stream, which getElements treats as a new, empty
   * repository. With several sources, the first becomes the base document and each later one is
   * enriched into it, using the type's container element names and key attribute names to match
   * elements.
   */
  private XMLDocument getDocument() throws InvalidXMLException {
    List<XMLDocument> docList = new ArrayList<>();
    MetadataUtil metadataUtil = MetadataUtil.getInstance();
    if (_readFromDir != null) {
      for (IFile file : metadataUtil.getMetadataFilesForType(_type, _readFromDir)) {
        docList.add(new XMLDocument(file));
      }
    } else {
      // The package name becomes a resource path; for example, a.b.c becomes a/b/c.
      String dir = _packageName.replace('.', '/');
      for (InputStream is : metadataUtil.getMetadataStreamsForType(_type, dir).keySet()) {
        docList.add(new XMLDocument(is));
      }
    }

    XMLDocument doc = null;
    MetadataUtil util = MetadataUtil.getInstance();
    // Grab additional info for combining the docs.
    // TODO: Consider caching this data.
    List<String> containerNames = util.getContainerElementNames(_type);
    Map<String, String> keyAttributeNamesByElementName = util.getKeyAttributeNamesByElementName(_type);

    for (XMLDocument componentDoc : docList) {
      if (doc == null) {
        doc = componentDoc;
      } else {
        // Enrich doc with any new info.
        doc.enrich(componentDoc, containerNames, keyAttributeNamesByElementName);
      }
    }
    return doc;
  }

  /**
   * Only the VALIDATOR type has seed data. Each system validator whose name is not already present
   * is cloned into this repository and indexed, so a stored definition with the same name takes
   * precedence.
   */
  private void populateSeedData() {
    if (_type == MetadataType.VALIDATOR) {
      for (ValidatorDefinition validatorDefn : SystemValidators.getValidatorDefinitions()) {
        // See if one already exists by that name.
        boolean exists = false;
        for (MetadataElement element : _elements) {
          if (((ValidatorDefinition) element).getName().equals(validatorDefn.getName())) {
            exists = true;
            break;
          }
        }
        if (!exists) {
          MetadataElement element = (MetadataElement) validatorDefn.clone(_parent);
          _elements.add(element);
          _elementsByKey.put(element.getKey(), element);
        }
      }
    }
  }

  /**
   * Triggers a full load when nothing is cached. A load already creates the map, so the rebuild
   * below runs only after saving a list has reset it.
   */
  private synchronized Map<String, MetadataElement> getElementsByKey() throws BaseException {
    if (_elementsByKey == null) {
      if (_elements == null) {
        getElements();
      }
      if (_elementsByKey == null) {
        _elementsByKey = new HashMap<>();
        for (MetadataElement element : _elements) {
          _elementsByKey.put(element.getKey(), element);
        }
      }
    }
    return _elementsByKey;
  }

  /**
   * Tries the exact key first, then the key reduced by ClassUtil.getSimpleName, and throws
   * BaseException when neither matches.
   */
  MetadataElement findByKey(String key) throws BaseException {
    MetadataElement element = getElementsByKey().get(key);
    if (element == null) {
      // Fall back to looking up the element by the simple name of the key.
      String altKey = ClassUtil.getSimpleName(key);
      element = getElementsByKey().get(altKey);
      if (element == null) {
        throw new BaseException("Metadata element not found: " + key);
      }
    }
    return element;
  }

  /**
   * Single-key form used by save; a null key is rejected with BaseRuntimeException before anything
   * is removed.
   */
  private synchronized void delete(String key, boolean notifyListeners) throws BaseException {
    if (key == null) {
      throw new BaseRuntimeException();
    }
    List<String> keys = new ArrayList<>();
    keys.add(key);
    delete(keys, notifyListeners);
  }

  synchronized void delete(List<String> keys) throws BaseException {
    delete(keys, true);
  }

  /**
   * Keys with no matching element are skipped silently. Each removed element leaves both the key
   * map and the list, and in file-per-element mode its own file is deleted at once. When
   * requested, listeners are notified only after every key is processed, in key order; nothing
   * else is written until commit.
   */
  private synchronized void delete(List<String> keys, boolean notifyListeners) throws BaseException {
    List<MetadataElement> deletedElements = new ArrayList<>();
    for (String key : keys) {
      MetadataElement element = getElementsByKey().remove(key);
      if (element != null) {
        _elements.remove(element);
        deletedElements.add(element);
        if (_type.isFilePerElementEnabled()) {
          deleteMetadataFile(_type.getFileNameForElement(element));
        }
      }
    }
    if (notifyListeners) {
      MetadataListenerUtil util = new MetadataListenerUtil();
      for (MetadataElement deletedElement : deletedElements) {
        util.notifyDeleted(deletedElement);
      }
    }
  }

  /**
   * Replaces the whole contents with a copy of the given list, rebuilds the key map, sorts it and
   * writes everything through commit. Elements and their nested children are marked saved only
   * after commit succeeds, so a failed write leaves their states unchanged.
   */
  synchronized void save(List<? extends MetadataElement> elements) throws BaseException {
    _elements = new ArrayList<>(elements);
    _elementsByKey = null;
    getElementsByKey(); // Prime cache.
    ListUtil.sort(_elements);
    commit();
    for (MetadataElement element : _elements) {
      setSaved(element);
    }
  }

  /**
   * Marks the element as saved, then recursively does the same for every child held in a list
   * property and every related element held in an element property. An AttributeProxy is replaced
   * by its real attribute first, and null or non-element values are skipped.
   */
  private static void setSaved(MetadataElement element) {
    element.setMetadataState(MetadataState.SAVED);
    for (MetadataProperty<?> prop : MetadataProperty.getProperties(element.getMetadataType())) {
      if (prop instanceof ListProperty) {
        @SuppressWarnings({"unchecked", "rawtypes"})
        ListProperty<MetadataElement> listProp = (ListProperty) GenericsUtil.createParameterizedType(prop);
        List<MetadataElement> children = element.getValue(listProp);
        for (MetadataElement child : children) {
          setSaved(child);
        }
      } else if (prop instanceof MetadataElementProperty) {
        Object related = element.getValue(prop);
        if (related instanceof AttributeProxy) {
          related = ((AttributeProxy) related).getRealAttribute();
        }
        if (related != null) {
          if (related instanceof MetadataElement) {
            setSaved((MetadataElement) related);
          }
        }
      }
    }
  }

  /**
   * Applies the element's pending state to the cache and fires listener events, but writes
   * nothing; commit must be called to persist. Only the states SAVED, TO_BE_DELETED and TRANSIENT
   * change anything here; an element that is already DELETED passes through unchanged and only
   * produces a deleted event.
   */
  synchronized void save(MetadataElement element) throws BaseException {
    if (_elements == null) {
      getElements(); // Make sure the elements are loaded before we save. This also makes sure that the correct version
                     // is in place before saving elements of this type.
    }
    MetadataState oldState = element.getMetadataState();
    List<MetadataElement> children = element.getChildren(true);
    // Collect the notifications, so listeners are only invoked once all states are set.
    List<MetadataElement> childrenCreated = new ArrayList<>();
    List<MetadataElement> childrenUpdated = new ArrayList<>();
    List<MetadataElement> childrenDeleted = new ArrayList<>();
    switch (oldState) {
      case SAVED:
        for (MetadataElement child : children) {
          switch (child.getMetadataState()) {
            // Children marked for deletion are detached from their parent element and become
            // DELETED.
            case TO_BE_DELETED:
              child.getParent().removeElement(child);
              child.setMetadataState(MetadataState.DELETED);
              childrenDeleted.add(child);
              break;
            case TRANSIENT:
              // A new child without a key stops the save with BaseRuntimeException, possibly after
              // earlier children in this loop have already changed state.
              if (child.getKey() == null) {
                throw new BaseRuntimeException();
              }
              child.setMetadataState(MetadataState.SAVED);
              childrenCreated.add(child);
              break;
            case SAVED:
              childrenUpdated.add(child);
              break;
            default:
              throw new BaseRuntimeException("Unrecognized state: " + child.getMetadataState());
          }
        }
        element.setMetadataState(MetadataState.SAVED);
        break;
      // Removes the element from the cache without listener events, because the second switch
      // below sends the deleted events for the element and all its children.
      case TO_BE_DELETED:
        delete(element.getKey(), false);
        element.setMetadataState(MetadataState.DELETED, true);
        childrenDeleted.addAll(children);
        break;
      case TRANSIENT:
        String key = element.getKey();
        // A new element must have a real key, so null or the literal string "null" is rejected;
        // any child that is not also new is rejected too.
        if (key == null || key.equals("null")) {
          throw new BaseRuntimeException();
        }
        for (MetadataElement child : children) {
          if (child.getMetadataState() != MetadataState.TRANSIENT) {
            throw new BaseRuntimeException();
          }
        }
        // The element is added, re-sorted and indexed before its state changes, so listeners see
        // it already in the repository.
        _elements.add(element);
        ListUtil.sort(_elements);
        getElementsByKey().put(key, element);
        element.setMetadataState(MetadataState.SAVED, true);
        childrenCreated.addAll(children);
        break;
    }

    // Invoke listeners, after the elements in this repository are updated.
    MetadataListenerUtil util = new MetadataListenerUtil();
    // The event for the element comes first, followed by the created, updated and deleted events
    // for its children, in that order.
    switch (oldState) {
      case TO_BE_DELETED:
      case DELETED:
        util.notifyDeleted(element);
        break;
      case TRANSIENT:
        util.notifyCreated(element);
        break;
      case SAVED:
        util.notifyUpdated(element);
        break;
      default:
        throw new BaseRuntimeException();
    }
    for (MetadataElement created : childrenCreated) {
      util.notifyCreated(created);
    }
    for (MetadataElement updated : childrenUpdated) {
      util.notifyUpdated(updated);
    }
    for (MetadataElement deleted : childrenDeleted) {
      util.notifyDeleted(deleted);
    }
  }

  /**
   * Clears the element, then overwrites its property values with those of the cached element that
   * has the same key; findByKey throws if the key is unknown.
   */
  void refresh(MetadataElement element) throws BaseException {
    MetadataElement cached = findByKey(element.getKey());
    element.clear();
    for (MetadataProperty<?> property : MetadataProperty.getProperties(_type)) {
      element.setValue(property, cached.getValue(property));
    }
  }

  /**
   * Redirects later writes; for example, this gives a stream-backed repository a place to commit
   * to.
   */
  public void setWriteTo(IFile writeTo) {
    _writeToDir = writeTo;
  }

  /**
   * Writes the cached elements, loading them first if needed. Each written root carries _version,
   * and inherited content is purged from it before writing; files of the other layout are then
   * removed.
   */
  synchronized void commit() throws BaseException {
    if (_writeToDir == null) {
      throw new UnsupportedOperationException(
          "Write operations are not supported on stream-based repositories!");
    }
    // In file-per-element mode each element gets its own document, named by the type for that
    // element; otherwise all elements go into the single file named by the type.
    if (_type.isFilePerElementEnabled()) {
      // Write each element to its own file
      for (MetadataElement element : getElements()) {
        Element root = new Element(_type.getRootName());
        root.setAttribute(VERSION, "" + _version);
        XMLDocument doc = new XMLDocument(root);
        root.addChild(element.toXML());
        purgeInherited(root);
        doc.write(_writeToDir.create(_type.getFileNameForElement(element)));
      }
    } else {
      Element root = new Element(_type.getRootName());
      XMLDocument doc = new XMLDocument(root);
      for (MetadataElement element : getElements()) {
        root.addChild(element.toXML());
      }
      root.setAttribute(VERSION, "" + _version);
      purgeInherited(root);
      doc.write(_writeToDir.create(_type.getFileName()));
    }
    deleteObsoleteFiles();
  }

  /**
   * Removes files left over from the other storage layout; failed deletions are logged and do not
   * stop the commit.
   */
  private void deleteObsoleteFiles() {
    // Clean up any obsolete files
    if (_type.isFilePerElementEnabled()) {
      // We're on the element per file model, so get rid of the consolidated file
      deleteMetadataFile(_type.getFileName());
    } else {
      // We're on a consolidated file model, so get rid of files that were used for element per file model
      Pattern pattern = _type.getFileNameRegex();
      String baseFileName = _type.getFileName();

      for (IFile child : _writeToDir.list()) {
        String childName = child.getName();
        // Directories and the consolidated file itself are kept; only files whose whole name
        // matches the type's file name pattern are removed.
        if (!child.isDirectory() && !baseFileName.equals(childName) && pattern.matcher(childName).matches()) {
          try {
            child.delete();
          } catch (FileException e) {
            s_log.error(String.format("Unable to delete obsolete file '%s'", childName), e);
          } catch (UnsupportedOperationException e) {
            s_log.error(String.format("Unable to delete obsolete file '%s'", childName), e);
          }
        }
      }
    }
  }

  /**
   * Deletes one file in the write directory if it exists; a FileException or
   * UnsupportedOperationException is logged instead of thrown.
   */
  private void deleteMetadataFile(String fileName) {
    IFile metadataFile = _writeToDir.create(fileName);
    if (metadataFile.exists()) {
      try {
        metadataFile.delete();
      } catch (FileException e) {
        s_log.error(String.format("Unable to delete metadata file '%s'", metadataFile.getName()), e);
      } catch (UnsupportedOperationException e) {
        s_log.error(String.format("Unable to delete metadata file '%s'", metadataFile.getName()), e);
      }
    }
  }

  /**
   * Strips content that should not be written, working depth-first. Children with a source and
   * inherited-values elements are removed through the iterator, and an overriding child keeps only
   * its key attribute and the attributes it overrides. Removed children are not visited.
   */
  private static void purgeInherited(Element e) {
    if (e.getChildCount() > 0) {
      // Walk the tree and remove any nodes that have a source, so they're not
      // serialized.
      Iterator<Element> children = e.getChildren().iterator();
      while (children.hasNext()) {
        Element child = children.next();
        if (child.getSource() != null) {
          children.remove();
        } else if (child.getName().equals("inherited-values")) {
          children.remove();
        } else {
          // If this is an overriding child element, remove any non-overridding
          // attributes.
          if (child.overrides()) {
            // But make sure we don't clear the key attribute.
            String keyAttribute = MetadataType.getType(child.getName()).getKeyProperty().getName();
            List<String> attributesToRemove = null;
            for (com.ibm.tenx.core.xml.Attribute attribute : child.getAttributes()) {
              String name = attribute.getName();
              // Example: an overriding child with key attribute name, overridden label and plain
              // editable keeps name and label and loses editable.
              if (!name.equals(keyAttribute) && !child.isOverridden(name)) {
                if (attributesToRemove == null) {
                  attributesToRemove = new ArrayList<>();
                }
                attributesToRemove.add(name);
              }
            }
            // Names are collected first and removed afterwards, so the attribute list is not
            // changed while the loop above iterates it.
            if (attributesToRemove != null) {
              for (String name : attributesToRemove) {
                child.removeAttribute(name);
              }
            }
          }
          purgeInherited(child); // Depth-first.
        }
      }
    }
  }

}
