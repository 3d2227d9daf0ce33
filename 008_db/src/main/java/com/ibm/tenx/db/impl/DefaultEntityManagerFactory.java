/*
 * Builds an OpenJPA-backed JPA EntityManagerFactory around a caller's DataSource and then forwards
 * every EntityManagerFactory call to it. init must run first, and only once per instance: it reads
 * the persistence-unit name and its property list from META-INF/persistence.xml on the context
 * class path, checks that the DataSource can hand out a connection, and creates the wrapped
 * factory from built-in OpenJPA settings merged with those properties. Each other method uses the
 * field set by init, so calling one before init throws NullPointerException.
 */
package com.ibm.tenx.db.impl;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.xml.XMLDocument;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Cache;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.PersistenceUnitUtil;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.metamodel.Metamodel;
import javax.sql.DataSource;

public class DefaultEntityManagerFactory implements EntityManagerFactory
{
  private static final Logger s_log = Logger.getLogger(DefaultEntityManagerFactory.class);
  
  /**
   * Null until init succeeds and never reset afterwards, so close does not allow a second init.
   */
  private EntityManagerFactory _factory;

  public void init(DataSource ds)
  {
    if (_factory != null)
    {
      // A second init is refused so that the factory already created is not silently replaced.
      throw new BaseRuntimeException();
    }
    
    String persistenceUnitName = "tenx";
    InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(
        "META-INF/persistence.xml");
    if (is == null)
    {
      throw new BaseRuntimeException("META-INF/persistence.xml not found!");
    }
    
    Map<String, Object> extraProperties = new HashMap<String, Object>();
    try
    {
      XMLDocument doc = new XMLDocument(is);
      Element persistenceUnit = doc.getRoot().getChild("persistence-unit");
      if (persistenceUnit.hasChild("properties"))
      {
        Element properties = persistenceUnit.getChild("properties");
        // Each property's name and value attributes are copied as strings; if two properties share
        // a name, the later one wins because HashMap.put replaces the value.
        for (Element property : properties.getChildren())
        {
          String name = property.getAttributeValue("name");
          String value = property.getAttributeValue("value");
          extraProperties.put(name, value);
        }
      }
      persistenceUnitName = persistenceUnit.getAttribute("name").getValue();
      s_log.debug("persistence-unit name to be used: " + persistenceUnitName);
    }
    catch (BaseException e)
    {
      throw new BaseRuntimeException("Unable to load persistence.xml into memory!", e);
    }
    finally
    {
      try
      {
        // The stream is closed on both the success and failure paths, and a failed close is
        // ignored so it cannot hide the parse result or error.
        is.close();
      }
      catch (IOException e)
      {
      }
    }

    Connection con = null;
    try
    {
      // The connection is opened and closed again at once, so a DataSource that cannot connect
      // fails here with a clear message instead of later inside OpenJPA.
      con = ds.getConnection();
    }
    catch (SQLException e)
    {
      throw new BaseRuntimeException("Unable to get a connection from DataSource!", e);
    }
    finally
    {
      if (con != null)
      {
        try
        {
          con.close();
        }
        catch (SQLException e)
        {
        }
      }
    }

    Map<String, Object> props = new HashMap<String, Object>();
    props.put("openjpa.ConnectionFactory", ds);
    props.put("openjpa.Log", "SQL=TRACE");
    props.put("openjpa.Query", "SQL=TRACE");
    props.put("openjpa.Log", OpenJPALogFactoryAdapter.class.getName());
    props.put("openjpa.ConnectionFactoryProperties", "PrintParameters=true");
    props.put("openjpa.jdbc.DBDictionary", "(RequiresSearchStringEscapeForLike=true, datePrecision=1000)");
    
    // See if we have any extraProperties to add
    if (!extraProperties.isEmpty())
    {
      // putAll replaces equal keys, so a property in persistence.xml overrides the built-in value
      // above. For example, an openjpa.Log entry there replaces the adapter class name.
      props.putAll(extraProperties);
    }

    _factory = Persistence.createEntityManagerFactory(persistenceUnitName, props);
  }

  @Override
  public void close()
  {
    _factory.close();
  }

  @Override
  public EntityManager createEntityManager()
  {
    // A null map means no per-manager properties, so both overloads go through the same
    // synchronized path.
    return createEntityManager(null);
  }

  @Override
  public synchronized EntityManager createEntityManager(Map props)
  {
    return _factory.createEntityManager(props);
  }

  @Override
  public Cache getCache()
  {
    return _factory.getCache();
  }

  @Override
  public CriteriaBuilder getCriteriaBuilder()
  {
    return _factory.getCriteriaBuilder();
  }

  @Override
  public Metamodel getMetamodel()
  {
    return _factory.getMetamodel();
  }

  @Override
  public PersistenceUnitUtil getPersistenceUnitUtil()
  {
    return _factory.getPersistenceUnitUtil();
  }

  @Override
  public Map<String, Object> getProperties()
  {
    return _factory.getProperties();
  }

  @Override
  public boolean isOpen()
  {
    return _factory.isOpen();
  }
}
