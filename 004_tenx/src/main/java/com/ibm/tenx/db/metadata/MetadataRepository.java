package com.ibm.tenx.db.metadata;

import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.core.ApplicationSecurityManager;
import com.ibm.tenx.core.SystemListener;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.User;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.ui.Session;
import com.ibm.tenx.ui.app.AuthenticatedApplication;
import com.ibm.tenx.ui.page.Page;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Repository for metadata elements
 */
public class MetadataRepository implements Serializable
{
   public static MetadataRepository s_default;

   private IFile _readFromDir;

   private IFile _writeToDir;

   private String _packageName;

   private Map<MetadataType, ElementRepository> _repositoriesByType = new HashMap<MetadataType, ElementRepository>();

   private boolean _readOnly;

   static
   {
      // Drops the cached default whenever the system home changes, so the next getDefault() builds
      // a repository over the new home directory.
      com.ibm.tenx.core.System.addListener(new SystemListener() 
      {
         public void systemHomeChanged()
         {
            s_default = null;
         }
      });
   }

   /**
    * Constructor.  Will use the specified directory to read from and write to.
    * @param dir
    */
   public MetadataRepository(IFile dir)
   {
      // mkdirs may fail silently, so existence is checked again afterwards and reported as an
      // error. A path that exists but is a plain file is rejected too.
      if (!dir.exists())
      {
         dir.mkdirs();
      }
      
      if (!dir.exists()) 
      {
         throw new BaseRuntimeException("Unable to access directory: " + dir);
      }
      
      if (!dir.isDirectory()) 
      {
         throw new BaseRuntimeException(dir + " is not a directory!");
      }
      
      _readFromDir = dir;
      _writeToDir = dir;
   }

   /**
    * Constructor that will load all files from the default package.
    */
   public MetadataRepository()
   {
      this("META-INF");
   }

   /**
    * Constructor that will load all files from the specified package.
    * @param packageName
    */
   public MetadataRepository(String packageName)
   {
      // Package-based repositories have no read directory. getRepository then loads element
      // repositories from the package, and isReadOnly reports true.
      _packageName = packageName;
      _readOnly = true;
   }

   /**
    * @return The default metadata repository, based on the system home directory
    */
   public synchronized static MetadataRepository getDefault()
   {
      // Created lazily and only once per system home. The method is synchronized so concurrent
      // callers share one instance.
      if (s_default == null)
      {
         IFile systemHomeDir = com.ibm.tenx.core.System.getHome();
         
         IFile writeTo = null;
         
         // The system home may not be available yet
         if (systemHomeDir != null)
         {
            // The write directory is only known once the system home exists. Before that the
            // composite gets a null write target.
            writeTo = systemHomeDir.create("META-INF");
         }
         
         s_default = new CompositeMetadataRepository(null, systemHomeDir, null, writeTo);
      }

      return s_default;
   }

   /**
    * Sets the directory that the repositories write to.
    * 
    * @param writeTo
    */
   protected void setWriteTo(IFile writeTo)
   {
      _writeToDir = writeTo;
      // Only repositories already created are updated. Repositories created later pick up
      // _writeToDir in getRepository.
      for (MetadataType type : _repositoriesByType.keySet())
      {
         _repositoriesByType.get(type).setWriteTo(_writeToDir);
      }
   }

   /**
    * Forces repositories to be reloaded.
    */
   public synchronized void reset()
   {
      // Cached element repositories are discarded without committing, so uncommitted changes are
      // lost. The next access reloads from the source.
      _repositoriesByType.clear();
   }

   /**
    * Sets the directory that repositories are loaded from.
    * 
    * @param dir
    */
   public void setDirectory(IFile dir)
   {
      // Affects only repositories created after this call, so reset() is needed for already loaded
      // types to use the new directory.
      _readFromDir = dir;
   }

   /**
    * Method intended for use by the repositories to retrieve their metadata elements.
    * 
    * @param type
    * @return List of elements for the specified type
    * @throws BaseException
    */
   @SuppressWarnings("unchecked")
   public <E extends MetadataElement> List<E> getElements(MetadataType type) throws BaseException
   {
      return (List<E>) getRepository(type).getElements();
   }

   /**
    * @return The list of entity definitions
    */
   @SuppressWarnings("unchecked")
   public List<EntityDefinition> getEntities()
   {
      try
      {
         return (List<EntityDefinition>) getRepository(MetadataType.ENTITY).getElements();
      }
      catch (BaseException e)
      {
         throw new BaseRuntimeException(e);
      }
   }


   /**
    * @return The list of table definitions
    */
   @SuppressWarnings("unchecked")
   public List<TableDefinition> getTables()
   {
      try
      {
         return (List<TableDefinition>) getRepository(MetadataType.TABLE).getElements();
      }
      catch (BaseException e)
      {
         throw new BaseRuntimeException(e);
      }
   }

   /**
    * Get the table definition from the repository based on the table name.
    * @param name
    * @return TableDefinition
    */
   public TableDefinition getTable(String name)
   {
      // Table names are compared case-insensitively. The first match wins, or null is returned.
      for (TableDefinition tableDefn : getTables())
      {
         if (tableDefn.getName().equalsIgnoreCase(name))
         {
            return tableDefn;
         }
      }
      return null;
   }

   /**
    * @return The list of role definitions
    */
   @SuppressWarnings("unchecked")
   public List<RoleDefinition> getRoles()
   {
      try
      {
         return (List<RoleDefinition>) getRepository(MetadataType.ROLE).getElements();
      }
      catch (BaseException e)
      {
         throw new BaseRuntimeException(e);
      }
   }

   /**
    * @param roleName
    * @return The role definition with the specified name
    */
   public RoleDefinition getRole(String roleName)
   {
      List<RoleDefinition> roles = getRoles();

      for (RoleDefinition role : roles)
      {
         // Role names are compared case-sensitively, and an unknown role throws instead of
         // returning null.
         if (role.getName().equals(roleName))
         {
            return role;
         }
      }

      throw new BaseRuntimeException("Role not found: " + roleName);
   }

   /**
    * @return The list of validator definitions
    */
   @SuppressWarnings("unchecked")
   public List<ValidatorDefinition> getValidators()
   {
      try
      {
         return (List<ValidatorDefinition>) getRepository(MetadataType.VALIDATOR).getElements();
      }
      catch (BaseException e)
      {
         throw new BaseRuntimeException(e);
      }
   }

   /**
    * @return The list of operation definitions
    */
   public List<ActionDefinition> getActions()
   {
      // Actions live inside their entities, so they are gathered from each entity's own list.
      List<ActionDefinition> actions = new ArrayList<ActionDefinition>();
      for (EntityDefinition entityDefn : getEntities())
      {
         actions.addAll(entityDefn.getValue(EntityDefinition.ACTIONS));
      }
      return actions;
   }

   /**
    * @return The list of module definitions
    */
   @SuppressWarnings("unchecked")
   public List<ModuleDefinition> getModules()
   {
      try
      {
         return (List<ModuleDefinition>) getRepository(MetadataType.MODULE).getElements();
      }
      catch (BaseException e)
      {
         throw new BaseRuntimeException(e);
      }
   }

   /**
    * @return The list of message class definitions
    */
   @SuppressWarnings("unchecked")
   public List<MessageClassDefinition> getMessageClasses()
   {
      try
      {
         return (List<MessageClassDefinition>) getRepository(MetadataType.MESSAGE_CLASS).getElements();
      }
      catch (BaseException e)
      {
         throw new BaseRuntimeException(e);
      }
   }

   /**
    * @return The system's default properties
    * @throws BaseException
    */
   public SystemProperties getDefaultProperties() throws BaseException
   {
      SystemProperties props = null;

      // Exactly one default is allowed. More than one is an error. If none exists, a new one is
      // created and saved, but not committed here.
      for (MetadataElement element : getElements(MetadataType.PROPERTIES))
      {
         SystemProperties properties = (SystemProperties)element;
         if (properties.isDefault())
         {
            if (props == null)
            {
               props = properties;
            }
            else
            {
               throw new BaseException("Found more than one set of system properties marked as default!");
            }
         }
      }
      
      if (props == null)
      {
         props = (SystemProperties)MetadataType.PROPERTIES.newInstance(this);
         getRepository(MetadataType.PROPERTIES).save(props);
      }
      
      return props;
   }

   /**
    * @return A list of connection profiles available for a user to choose from
    */
   public List<ConnectionProfile> getConnectionProfiles()
   {
      List<ConnectionProfile> connectionProfiles = new ArrayList<ConnectionProfile>();

      try
      {
         for (MetadataElement conProfile : getElements(MetadataType.CONNECTION_PROFILE))
         {
            connectionProfiles.add((ConnectionProfile) conProfile);
         }
      }
      catch (BaseException e)
      {
         throw new BaseRuntimeException(e);
      }

      Collections.sort(connectionProfiles);
      // The global default profile is always first and is never part of the sort.
      connectionProfiles.add(0, ConnectionProfile.getDefault());
      return connectionProfiles;
   }

   /**
    * @param type
    * @param key
    * @return The element with the specified type and key
    * @throws BaseException
    */
   public MetadataElement findByKey(MetadataType type, String key) throws BaseException
   {
      return getRepository(type).findByKey(key);
   }

   /**
    * @param className
    * @return The entity with the specified class name
    */
   public EntityDefinition getEntity(String className, boolean considerInterfacesImplemented)
   {
      // Matches by exact class name, by a listed implemented interface (a substring match on
      // getImplements()), or by assignability of the entity's Java class. The first match in
      // entity order wins, and no match throws. className must be loadable, or a runtime exception
      // is thrown before any search.
      if (considerInterfacesImplemented)
      {
         Class<?> c = null;
         try 
         { 
            c = Class.forName(className); 
         } 
         catch (ClassNotFoundException e) 
         { 
            // Won't get here if className is valid
            throw new BaseRuntimeException(e); 
         }
         
         for (EntityDefinition entityDefn : getEntities())
         {
            if (entityDefn.getClassName().equals(className))
            {
               return entityDefn;
            }
            else if (considerInterfacesImplemented)
            {
               // If entity implements the interface specified in className, we should consider them the same
               if (entityDefn.getImplements() != null && entityDefn.getImplements().indexOf(className) != -1)
               {
                  return entityDefn;
               }
            }
            
            // Also match entities whose Java class is assignable to the specified class
            try
            {
               // getJavaClass may fail for entities whose class isn't on the classpath. Such
               // entities are skipped.
               if (c.isAssignableFrom(entityDefn.getJavaClass()))
               {
                  return entityDefn;
               }
            }
            catch (Throwable e)
            {
               // the java class of the entity couldn't be loaded, so it can be ignored
            }
         }
         
         // if we get to this point then we never found the entity
         throw new BaseRuntimeException("Entity not found: " + className);
      }
      else
      {
         try
         {
            // Exact key lookup. What happens when there is no match depends on the element
            // repository's findByKey.
            return (EntityDefinition) findByKey(MetadataType.ENTITY, className);
         }
         catch (BaseException e)
         {
            throw new BaseRuntimeException(e);
         }
      }
   }

   /**
    * Deletes the elements of the specified type with the specified keys and commits the change.
    * 
    * @param type
    * @param keys
    * @throws BaseException
    */
   public void delete(MetadataType type, List<String> keys) throws BaseException
   {
      List<MetadataElement> deletedElements = new ArrayList<MetadataElement>();
      // Elements are looked up before deletion so the manager can be told which ones went away.
      // Keys that can't be found are skipped silently.
      for (String key : keys)
      {
         try
         {
            deletedElements.add(findByKey(type, key));
         }
         catch (Throwable e) {}
      }
      
      getRepository(type).delete(keys);

      // Commits every loaded type, not only this one.
      commit();
      
      for (MetadataElement deletedElement : deletedElements)
      {
         MetadataManager.getInstance().removeElement(deletedElement);
      }      
   }

   /**
    * @param element The element to be saved.
    * @throws BaseException
    */
   public void save(MetadataElement element) throws BaseException
   {
      // Saves, then commits all loaded repositories, then notifies the manager. A failed commit
      // throws before the manager is told.
      getRepository(element.getMetadataType()).save(element);

      commit();
      
      MetadataManager.getInstance().updateElement(element);
      
      // If a role changed, reset all of the security managers for the application
      // for every session we have in memory.
      if (element instanceof RoleDefinition)
      {
         for (Session session : Session.getSessions())
         {
            for (Page page : session.getPages())
            {
               // Permission changes must reach live sessions. Every authenticated application page
               // drops its cached security state.
               if ((Object)page instanceof AuthenticatedApplication)
               {
                  ApplicationSecurityManager secMgr = ((AuthenticatedApplication)(Object)page).getSecurityManager();
                  if (secMgr != null)
                  {
                     secMgr.reset();
                  }
               }
            }
         }
      }
   }

   /**
    * Save a list of elements.
    * 
    * @param type
    * @param elements
    * @throws BaseException
    */
   public void save(MetadataType type, List<? extends MetadataElement> elements) throws BaseException
   {
      // Unlike save(element), this neither commits nor notifies the manager.
      getRepository(type).save(elements);
   }

   /**
    * Commit all elements to disk
    * @throws BaseException
    */
   public void commit() throws BaseException
   {
      // Copies the values first, since committing may create other repositories and modify the map
      // during iteration.
      List<ElementRepository> repositories = new ArrayList<ElementRepository>(_repositoriesByType.values());
      for (ElementRepository repository : repositories)
      {
         repository.commit();
      }
   }

   /**
    * Commit all elements of the specified type to disk
    * 
    * @param type
    * @throws BaseException
    */
   public void commit(MetadataType type) throws BaseException
   {
      getRepository(type).commit();
   }

   /**
    * Refreshes the properties of an element from its repository.
    * 
    * @param element
    * @throws BaseException
    */
   public void refresh(MetadataElement element) throws BaseException
   {
      getRepository(element.getMetadataType()).refresh(element);
   }

   /**
    * Method used to get/create a repository of the specified type.
    * 
    * @param type
    * @return The element repository for the specified type
    */
   private synchronized ElementRepository getRepository(MetadataType type)
   {
      // Element repositories are built on first use and cached per type until reset(). The read
      // directory takes precedence over the package name when both are set.
      ElementRepository repository = _repositoriesByType.get(type);
      if (repository == null)
      {
         // Types without a file name are stored inside other elements and cannot have their own
         // repository.
         if (type.getFileName() == null)
         {
            throw new BaseRuntimeException("This type of metadata (" + type + ") doesn't live in its own repository!");
         }
         
         if (_readFromDir != null)
         {
            repository = new ElementRepository(this, type, _readFromDir);
            repository.setWriteTo(_writeToDir);
         }
         else
         {
            repository = new ElementRepository(this, type, _packageName);
         }
         
         _repositoriesByType.put(type, repository);
         
         // Runs after the put so that any nested getRepository call finds the role repository in
         // the map instead of creating a second one. It also needs the entity repository, so
         // loading roles loads entities too.
         if (type == MetadataType.ROLE)
         {
            upgradePermissionIdentifiers(repository);
         }
      }

      return repository;
   }

   // Detects permission identifiers of the old style and replaces them with the new style
   private void upgradePermissionIdentifiers(ElementRepository repository)
   {
      try
      {
         Map<String, String> newIdByOldId = new HashMap<String, String>();

         // Get all entity actions that have an initiator
         for (MetadataElement e : getElements(MetadataType.ENTITY))
         {
            EntityDefinition entityDefn = (EntityDefinition) e;
            for (ActionDefinition actionDefn : entityDefn.getActions(false, true))
            {
               if (actionDefn.getInitiator() != null)
               {
                  // Example of an old id: an entity with id "E" and an initiator class x.y.Foo
                  // gives "E.actions.Foo". Permissions holding such an id are rewritten to the
                  // action's own identifier. Ids with no match are left unchanged.
                  String oldId = entityDefn.getIdentifier().getId() + ".actions." + ClassUtil.getSimpleName(actionDefn.getInitiator());
                  String newId = actionDefn.getIdentifier().getId();
                  newIdByOldId.put(oldId, newId);
               }
            }
         }
         
         // Upgrade all role permissions that relate to those entity actions
         for (MetadataElement e : repository.getElements())
         {
            RoleDefinition roleDefn = (RoleDefinition) e;
            for (RolePermissionDefinition rolePermDefn : roleDefn.getPermissions())
            {
               String newId = newIdByOldId.get(rolePermDefn.getId());
               if (newId != null)
               {
                  rolePermDefn.setId(newId);
               }
            }
         }
      }
      catch (BaseException e)
      {
         throw new BaseRuntimeException(e); 
      }
   }

   /**
    * @return The entity definition for the user type
    */
   public EntityDefinition getUserType()
   {
      return getEntity(User.class.getName(), true);
   }

   /**
    * @return The entity definition for the tenant type
    */
   public Type getTenantType()
   {
      return getEntity(Tenant.class.getName(), true);
   }

   /**
    * @return true if the metadata is loaded from a package and can't be modified.
    */
   public boolean isReadOnly()
   {
      return _readOnly;
   }
   
   /**
    * Verifies whether the table column referenced in the specified column is defined
    * @param columnSpec - format is table.column
    * @return true if the column is defined
    */
   public boolean isColumnDefined(String columnSpec)
   {
      boolean defined = false;
      
      // Splits at the first dot, so "T.a.b" looks up table "T" and column "a.b". Input without a
      // dot yields false.
      int index = columnSpec.indexOf(".");
      if (index != -1)
      {
         String colName = columnSpec.substring(index + 1);
         TableDefinition tableDefn = getTable(columnSpec.substring(0, index));
         if (tableDefn != null)
         {
            defined = tableDefn.definesColumn(colName);
         }
      }

      return defined;
   }
   
   /**
    * Replaces this object in the stream with a proxy. getDefault() may create the default here,
    * and an instance equal to it is written as "default". Any other instance is assumed to belong
    * to the workbench tool when read back.
    */
   protected Object writeReplace()
   {
      return new MetadataRepositoryProxy(getDefault() == this);
   }

   @Override
   public String toString()
   {
      if (_readFromDir != null)
      {
         return _readFromDir.toString();
      }
      else
      {
         return _packageName;
      }
   }

   /**
    * Serialized form of a repository. Only whether it was the default crosses the wire, so
    * deserialization rebinds to a live repository instead of copying directories and cached
    * elements.
    */
   private static final class MetadataRepositoryProxy implements Serializable
   {
      private boolean _default;
      
      private MetadataRepositoryProxy(boolean isDefault)
      {
         _default = isDefault;
      }
      
      /**
       * Resolves to getDefault() on the reading side, which may be a different instance than the
       * one written, for example after the system home changed. Otherwise it calls the static
       * getMetadataRepository on the workbench class by reflection, and every reflective failure
       * surfaces as a BaseRuntimeException.
       */
      private Object readResolve()
      {
         if (_default)
         {
            return MetadataRepository.getDefault();
         }
         else
         {
            // If we got here, it means this is a metadata repository associated with
            // the workbench tool so we should assume we're running the tool.
            
            Class<?> workbench = null;
            Method m = null;
            
            try
            {
               workbench = Class.forName("com.ibm.tenx.workbench.Workbench");
            }
            catch (ClassNotFoundException e)
            {
               throw new BaseRuntimeException(e);
            }
            
            try
            {
               m = workbench.getMethod("getMetadataRepository");
            }
            catch (SecurityException e)
            {
               throw new BaseRuntimeException(e);
            }
            catch (NoSuchMethodException e)
            {
               throw new BaseRuntimeException(e);
            }
            
            try
            {
               return m.invoke(null);
            }
            catch (IllegalArgumentException e)
            {
               throw new BaseRuntimeException(e);
            }
            catch (IllegalAccessException e)
            {
               throw new BaseRuntimeException(e);
            }
            catch (InvocationTargetException e)
            {
               throw new BaseRuntimeException(e);
            }
         }
      }
   }
}
