/*
 * A form tab that shows a table of the elements related to the form's current element. When its
 * content is created, the tab builds the given MetadataTable subclass through a public constructor
 * that takes a MetadataRepository. It then binds the table to the element with setParent and
 * applies the tab's read-only flag.
 */
package com.ibm.tenx.workbench;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.property.ListProperty;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.tab.Tab;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class RelatedMetadataTab extends Tab {

  /**
   * Cached after the first lookup. It is transient, so it is looked up again after
   * deserialization.
   */
  private transient Constructor<MetadataTable<?>> _oneArgConstructor;
  private Class<? extends MetadataTable<?>> _tableClass;
  /**
   * Read only when the content is created, so setReadOnly affects only tables built after it is
   * called.
   */
  private boolean _readOnly;

  protected RelatedMetadataTab(ListProperty<?> property, Class<? extends MetadataTable<?>> tableClass) {
    super(property.getLabel());
    _tableClass = tableClass;
  }

  @Override
  protected Component createContent() {
    Form form = getForm();
    MetadataElement element = (MetadataElement)form.getData();
    try {
      // The element is taken from the owning form's data at the time the content is built. Every
      // reflection failure is rethrown as BaseRuntimeException.
      MetadataTable<?> table = (MetadataTable<?>)getOneArgConstructor().newInstance(element.getRepository());
      table.setParent(element);
      table.setReadOnly(_readOnly);
      return table;
    }
    catch (InstantiationException e) {
      throw new BaseRuntimeException(e);
    }
    catch (IllegalAccessException e) {
      throw new BaseRuntimeException(e);
    }
    catch (IllegalArgumentException e) {
      throw new BaseRuntimeException(e);
    }
    catch (InvocationTargetException e) {
      throw new BaseRuntimeException(e);
    }
    catch (SecurityException e) {
      throw new BaseRuntimeException(e);
    }
  }

  public void setReadOnly(boolean readOnly) {
    _readOnly = readOnly;
  }

  @SuppressWarnings("unchecked")
  private Constructor<MetadataTable<?>> getOneArgConstructor() {
    if (_oneArgConstructor == null) {
      try {
        // A table class with no public constructor taking only a MetadataRepository fails here.
        _oneArgConstructor = (Constructor<MetadataTable<?>>)_tableClass.getConstructor(MetadataRepository.class);
      }
      catch (SecurityException e) {
        throw new BaseRuntimeException(e);
      }
      catch (NoSuchMethodException e) {
        throw new BaseRuntimeException(e);
      }
    }
    return _oneArgConstructor;
  }

}
