/*
 * Collects the current page's components that implement MetadataListener, searching the page
 * recursively when the utility is built. It then passes each create, update or delete notification
 * to those listeners in the order they were found.
 */
package com.ibm.tenx.db.metadata;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.page.Page;

import java.util.ArrayList;
import java.util.List;

public class MetadataListenerUtil {

  private List<MetadataListener> _listeners;

  public MetadataListenerUtil() {
    _listeners = new ArrayList<MetadataListener>();
    // With no current page the list stays empty and notifications do nothing; because the list is
    // built once here, components added later are not notified.
    Component parent = Page.currentPage();
    if (parent != null) {
      List<Component> children = parent.getComponents(true);
      if (children != null) {
        for (Component c : children) {
          if (c instanceof MetadataListener) {
            _listeners.add((MetadataListener) c);
          }
        }
      }
    }
  }

  public void notifyCreated(MetadataElement created) {
    for (MetadataListener l : _listeners) {
      l.metadataCreated(created);
    }
  }

  public void notifyUpdated(MetadataElement updated) {
    for (MetadataListener l : _listeners) {
      l.metadataUpdated(updated);
    }
  }

  public void notifyDeleted(MetadataElement deleted) {
    for (MetadataListener l : _listeners) {
      l.metadataDeleted(deleted);
    }
  }

}
