package com.ibm.tenx.db.svc;

import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;

/**
 * Used to create new service instances.
 * 
 * @param <E>
 *            the service type
 */
public class ServiceFactory<E>
{
  private EntityDefinition _entityDefn;
  private Class<?> _interface;
  private ServiceDefinition _svcDefn;

  /**
   * Creates a new instance.
   * 
   * @param entityDefn
   *            the entity definition
   * @param interfaceClass
   *            the service interface
   */
  public ServiceFactory(
                        EntityDefinition entityDefn,
                        Class<?> interfaceClass)
  {
    _entityDefn = entityDefn;
    _interface = interfaceClass;
  }

  /**
   * Creates a new service instance.
   * 
   * @return the instance
   */
  @SuppressWarnings("unchecked")
  public E newInstance()
  {
    // Each call creates a new service instance from the lazily resolved definition.
    return (E)getDefinition().newInstance();
  }

  /**
   * Returns the service definition used to create new instances.
   * 
   * @return the service definition
   */
  public synchronized ServiceDefinition getDefinition()
  {
    // Resolved on first use and cached. Synchronization ensures that concurrent callers see a
    // single lookup result.
    if (_svcDefn == null)
      _svcDefn = _entityDefn.getService(_interface);
    return _svcDefn;
  }
}
