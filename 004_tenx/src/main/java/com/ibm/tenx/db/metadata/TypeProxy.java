/*
 * Holds only a type's class name for Java serialization; on reading, readResolve swaps in the type
 * MetadataManager finds for that name.
 */
package com.ibm.tenx.db.metadata;

import java.io.Serializable;

class TypeProxy
  implements Serializable
{
  private String _className;

  TypeProxy(String className)
  {
    _className = className;
  }

  /**
   * Java serialization calls this after reading, so readers get the looked-up type instead of this
   * proxy.
   */
  private Object readResolve()
  {
    return MetadataManager.getInstance().getType(_className);
  }
}
