package com.ibm.tenx.db.svc;

import com.ibm.tenx.db.Entity;

import java.io.Serializable;
import java.util.List;

/**
 * Implemented by read service responses.
 * 
 * @param <E>
 *          The type of the {@link Entity}.
 */
public interface ReadResponse<E extends Entity> extends Serializable {

  /**
   * Returns the list of {@link Entity} instances.
   * 
   * @return The list.
   */
  List<E> list();

  /**
   * Returns the count of {@link Entity} instances.
   * 
   * @return The count.
   */
  long count();
}
