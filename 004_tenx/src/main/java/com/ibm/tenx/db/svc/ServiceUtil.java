package com.ibm.tenx.db.svc;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.Expression.Relation;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.ServiceType;
import com.ibm.tenx.db.metadata.UndeclaredInputs;
import com.ibm.tenx.db.svc.impl.DefaultCreateService;
import com.ibm.tenx.db.svc.impl.DefaultDeleteService;
import com.ibm.tenx.db.svc.impl.DefaultReadService;
import com.ibm.tenx.db.svc.impl.DefaultUpdateService;

import java.util.List;

public class ServiceUtil
{
  private ServiceUtil()
  {
  }

  /**
   * Creates a new default service. The service is not committed; the caller
   * should commit it.
   * 
   * @param entityDefn
   *            the entity definition
   * @param type
   *            the service type
   * @return the service definition
   */
  public static ServiceDefinition createDefaultService(
                                                       EntityDefinition entityDefn,
                                                       ServiceType type)
  {
    return createDefaultService(entityDefn, type, false);
  }

  /**
   * Creates a new default service. If "commit" is true, the service will be
   * committed. The caller should generally set commit to false and commit
   * itself. (Though there is the option to commit here in order to save some
   * related values before the service is committed).
   * 
   * @param entityDefn
   *            the entity definition
   * @param type
   *            the service type
   * @return the service definition
   */
  private static ServiceDefinition createDefaultService(
                                                        EntityDefinition entityDefn,
                                                        ServiceType type,
                                                        boolean commit)
  {
    switch (type)
    {
      case CREATE:
        return createService(entityDefn, "Create " + entityDefn.getSimpleClassName(),
                             CreateService.class, DefaultCreateService.class,
                             "Service for creating new " + entityDefn.getPlural(false) +
                                 ".",
                             ServiceType.CREATE, commit);
      case READ:
        return createService(entityDefn, "Read " +
                                         StringUtil.getPlural(entityDefn.getSimpleClassName()),
                             ReadService.class, DefaultReadService.class,
                             "Service for reading " + entityDefn.getPlural(false) + ".",
                             ServiceType.READ, commit);
      case UPDATE:
        return createService(entityDefn, "Update " + entityDefn.getSimpleClassName(),
                             UpdateService.class, DefaultUpdateService.class,
                             "Service for updating " + entityDefn.getPlural(false) + ".",
                             ServiceType.UPDATE, commit);
      case DELETE:
        return createService(entityDefn, "Delete " + entityDefn.getSimpleClassName(),
                             DeleteService.class, DefaultDeleteService.class,
                             "Service for deleting " + entityDefn.getPlural(false) + ".",
                             ServiceType.DELETE, commit);
    }

    // Should never get here if all service types are covered
    throw new BaseRuntimeException();
  }

  private static ServiceDefinition createService(
                                                 EntityDefinition entityDefn,
                                                 String name,
                                                 Class<?> interfaceClass,
                                                 Class<?> clazz,
                                                 String description,
                                                 ServiceType type,
                                                 boolean commit)
  {
    // Create the service
    ServiceDefinition svcDefn = (ServiceDefinition)MetadataType.SERVICE.newInstance(entityDefn.getRepository());
    svcDefn.setClassName(clazz.getName());
    svcDefn.setDescription(description);
    svcDefn.setEnabled(true);
    svcDefn.setInterface(interfaceClass.getName());
    svcDefn.setName(name);
    svcDefn.setParent(entityDefn);
    svcDefn.setType(type);

    String mediaTypePrefix = null;
    // Failure to read the repository default is swallowed, and the built-in prefix below is used
    // instead.
    if (entityDefn.getRepository() != null)
    {
      try
      {
        mediaTypePrefix =
                          entityDefn.getRepository()
                              .getDefaultProperties()
                              .getDefaultMediaTypePrefx();
      }
      catch (BaseException e)
      {
      }
    }
    if (mediaTypePrefix == null)
      mediaTypePrefix = "application/vnd.ibm.tenx";
    // A trailing dot is ensured so the result reads prefix.entity.service. For example, entity
    // Order with service "Create Order" gives application/vnd.ibm.tenx.order.createorder, provided
    // createJavaIdentifier drops the space.
    if (!mediaTypePrefix.endsWith("."))
      mediaTypePrefix = mediaTypePrefix + ".";
    svcDefn.setMediaType(mediaTypePrefix + entityDefn.getSimpleClassName().toLowerCase() +
                         "." + StringUtil.createJavaIdentifier(name, false).toLowerCase());

    // READ keeps the definition's default handling of undeclared inputs. DELETE ignores them, and
    // CREATE and UPDATE use PROCESS_IGNORE.
    switch (type)
    {
      case READ:
        break;
      case DELETE:
        svcDefn.setUndeclaredInputs(UndeclaredInputs.IGNORE);
        break;
      default:
        svcDefn.setUndeclaredInputs(UndeclaredInputs.PROCESS_IGNORE);
    }
    switch (type)
    {
      case UPDATE:
        // Update services include the version but do not require it.
        svcDefn.setIncludeVersion(true);
        svcDefn.setRequireVersion(false);
        break;
    }

    // Go ahead and commit the service definition
    if (commit)
    {
      try
      {
        svcDefn.commit();
      }
      catch (BaseException e)
      {
        // Commit failures are rethrown unchecked, so the public overload, which never commits,
        // does not need a throws clause.
        throw new BaseRuntimeException(e);
      }
    }

    return svcDefn;
  }

  /**
   * Removes any attributes from the given HasNamedValues which:
   *  - are in the known list of arguments for calling the given service, or
   *  - (for plain named values) aren't attributes in the given entity
   *  
   *  Note: the passed entityDef should be the entity to which the expression 
   *  will be applied, which may be different from the service's entity.
   *  
   * @param nv
   *          the HasNamedValues containing the criteria
   * @param attributes
   *          the known list of args for calling the service
   * @param svcDef
   *          the entity definition
   * @return new HasNamedValues without the service args and, for plain
   *          named values, without names that aren't entity attributes
   */
  public static HasNamedValues removeAttributesFromNamedValues(
                                                               HasNamedValues nv,
                                                               List<Attribute> attributes,
                                                               EntityDefinition svcDef)
  {
    // Trivial cases
    if (nv == null || attributes == null)
      return nv;
    if (nv instanceof Expression)
    {
      // Recursive case: Expression
      Expression expression = (Expression)nv;
      Relation relation = expression.getRelation();

      // AND and OR nodes are rebuilt from their pruned children. A child that becomes null drops
      // out and is replaced by the other side, and null is returned only if both sides are
      // removed.
      if (relation == Relation.AND || relation == Relation.OR)
      {
        HasNamedValues left =
                              removeAttributesFromNamedValues((Expression)expression.getLeft(),
                                                              attributes,
                                                              svcDef);
        HasNamedValues right =
                               removeAttributesFromNamedValues((Expression)expression.getRight(),
                                                               attributes,
                                                               svcDef);
        if (left == null)
          return right;
        else if (right == null)
          return left;
        else
          return new Expression(left, relation, right);
      }
      else
      {
        // Base case: Simple (non-logical) Expression
        Object key = expression.getLeft();
        // A leaf whose left side is one of the service inputs is removed entirely, since that
        // value is passed as a method parameter.
        if (attributes.contains(key))
          return null;
        else
        {
          return nv;
        }
      }
    }
    else
    {
      // General simple HasNamedValues
      Expression toReturn = null;
      // Plain named values become an AND of EQUAL_TO terms, one for each name that is not an input
      // and is declared by the entity. Other names are dropped, so the result is null if none
      // qualify or if the entity definition is null.
      for (String name : nv.nameSet())
      {
        boolean isInput = false;

        for (Attribute input : attributes)
        {
          if (name.equals(input.getName()))
          {
            isInput = true;
            break;
          }
        }
        if (!isInput && svcDef != null && svcDef.declaresAttribute(name))
        {
          if (toReturn == null)
          {
            toReturn = new Expression(svcDef.getAttribute(name), Relation.EQUAL_TO, nv.getValue(name));
          }
          else
          {
            toReturn =
                       toReturn.and(new Expression(svcDef.getAttribute(name),
                                                   Relation.EQUAL_TO,
                                                   nv.getValue(name)));
          }
        }
      }
      return toReturn;
    }
  }
}
