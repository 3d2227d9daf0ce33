package com.ibm.tenx.db.action;

import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;

/**
 * ActionFactory creates actions by looking up the interface in an EntityDefinition
 */
public class ActionFactory<E>
{

  /**
   * The action definition is looked up from the entity definition and interface only on first use.
   */
  private EntityDefinition _entityDefn;
  private Class<?> _interface;
  private ActionDefinition _actionDefn;

  public ActionFactory(EntityDefinition entityDefn, Class<?> interfaceClass)
  {
    _entityDefn = entityDefn;
    _interface = interfaceClass;
  }

  /**
   * Creates an instance of the action.
   */
  @SuppressWarnings("unchecked")
  public E newInstance()
  {
    return (E)getDefinition().newInstance();
  }

  /**
   * Synchronized so that concurrent first calls do not race on lazily setting _actionDefn. If the
   * lookup returns null, it is repeated on each call.
   */
  public synchronized ActionDefinition getDefinition()
  {
    // only look it up the first time
    if (_actionDefn == null) {
      _actionDefn = _entityDefn.getAction(_interface);
    }
    return _actionDefn;
  }
}
