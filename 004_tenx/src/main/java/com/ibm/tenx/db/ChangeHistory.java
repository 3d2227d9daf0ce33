package com.ibm.tenx.db;

import com.ibm.tenx.db.metadata.ActionDefinition;

import java.io.Serializable;
import java.util.List;

/**
 * Describes the changes to be made to an Entity.
 */
public interface ChangeHistory extends Serializable
{
  static public enum Type
  {
    CREATE, DELETE
  };

  /**
   * One change set can give several history records, so a list comes back.
   */
  List<ChangeHistory> create(Entity entity, List<ChangedValue> changedValues);

  // for actions
  ChangeHistory create(Entity entity, ActionDefinition action);

  ChangeHistory create(Entity entity, Type type);

  Expression createExpression(Entity entity);
}
