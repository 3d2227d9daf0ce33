package com.ibm.tenx.db;

import com.ibm.tenx.db.metadata.Attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Utility methods for dealing with collections of entities
 */
public class CollectionUtil
{
  private CollectionUtil()
  {
    // nothing
  }

  /**
   * Returns a list of all the entities in the collection, plus their recursive children
   */
  static public List<? extends Entity> getRecursive(
    Collection<? extends Entity> c, Attribute childAttribute)
  {
    // Entities reached through more than one parent appear once, in first-found order. The
    // contains check makes this quadratic in size.
    List<Entity> list = new ArrayList<Entity>();

    // A null collection gives an empty list.
    if (c != null)
    {
      for (Entity parent : c)
      {
        for (Entity child : parent.getRecursive(childAttribute, true))
        {
          if (!list.contains(child))
          {
            list.add(child);
          }
        }
      }
    }

    return list;
  }

}
