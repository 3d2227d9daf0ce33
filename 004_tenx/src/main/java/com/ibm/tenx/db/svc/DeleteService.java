package com.ibm.tenx.db.svc;

import com.ibm.tenx.app.security.EntityPermission;
import com.ibm.tenx.app.security.EntitySecurityManager;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.exception.AuthorizationException;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.ServiceDefinition;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The base class for all delete services.
 * 
 * @param <E>
 *          The type of the Entity targeted by this service.
 */
public abstract class DeleteService<E> extends EntityService {

  /**
   * Constructor.
   * 
   * @param svcDefn
   *          The {@link ServiceDefinition} for this service.
   */
  protected DeleteService(ServiceDefinition svcDefn) {
    super(svcDefn);
    // Constructing a delete service from a non-delete definition fails immediately rather than at
    // invocation time.
    if (!svcDefn.isDelete()) {
      throw new BaseRuntimeException();
    }
  }

  /**
   * Validates security.
   * 
   * @throws AuthorizationException
   *           If security does not permit this action.
   */
  protected void validateAuthorized() throws AuthorizationException {
    // A delete permission in an entity permission implies that the
    // entity must also have at least read permission
    validateRead();
    EntityPermission perm = EntitySecurityManager.getPermission(getEntityDefinition());
    // Read permission is checked first, so a user lacking read fails with the read error even if
    // delete would be granted.
    if (!perm.canDelete()) {
      StringBuffer msg = new StringBuffer();

      // The message names the roles considered only when the user has at least one; a null or
      // empty role list falls back to the shorter message.
      List<Identifier> roleIds = Context.currentContext().getUser().getRoleIds();
      if (roleIds != null && !roleIds.isEmpty()) {
        msg.append(CoreMessages.DELETE_PERMISSION_NOT_GRANTED_FOR_X_WITH_ROLES_BEING_CONSIDERED_Y
            .args(getEntityDefinition().getSimpleClassName(), roleIds).translate());
      } else {
        msg.append(CoreMessages.DELETE_PERMISSION_NOT_GRANTED_FOR_X
            .args(getEntityDefinition().getSimpleClassName()).translate());
      }

      throw new AuthorizationException(msg);
    }
  }

  /**
   * Runs pre-conditions. This will call {@link Entity#validateDelete()} after the inherited
   * pre-condition checks.
   */
  @Override
  protected void validatePrecondition(Entity entity) throws ValidationException {
    // Inherited preconditions run before the entity's own delete check, so a failure there stops
    // the entity check from running.
    super.validatePrecondition(entity);
    entity.validateDelete();
  }

  /**
   * Deletes an object.
   * 
   * @param entity
   *          The entity.
   * @param version
   *          The entity version, or null if the entity is not versioned.
   * @param commit
   *          If true, indicates that the delete should be followed by a commit.
   * @throws BaseException
   *           If an error occurs.
   */
  public void delete(E entity, Object version, boolean commit) throws BaseException {
    String methodName = getDefinition().getMethodName();

    boolean includeVersion = getDefinition().includesVersion();

    // The target signature is (entity, boolean) or, when the definition includes a version,
    // (entity, Object, boolean); the arrays below must follow that same order.
    int numParamTypes = 2;
    if (includeVersion) {
      numParamTypes++;
    }
    int index = 0;

    Class<?>[] parameterTypes = new Class[numParamTypes];
    // The entity's runtime definition class is used, so the subclass must declare a method with
    // exactly that parameter type; a supertype parameter will not be found by getMethod.
    parameterTypes[index] = ((Entity) entity).getDefinition().getJavaClass();
    index++;
    if (includeVersion) {
      parameterTypes[index] = Object.class;
      index++;
    }
    parameterTypes[index] = boolean.class;

    Method method = null;
    try {
      // getMethod only finds public methods, so the delete method on the subclass must be public.
      method = getClass().getMethod(methodName, parameterTypes);
    } catch (SecurityException e) {
      throw new BaseRuntimeException(e);
    } catch (NoSuchMethodException e) {
      throw new BaseRuntimeException(e);
    }

    // The index is reset so the arguments fill slots in the same order as the parameter types
    // built above.
    index = 0;
    Object[] args = new Object[numParamTypes];
    args[index] = entity;
    index++;
    if (includeVersion) {
      args[index] = version;
      index++;
    }
    args[index] = commit;

    try {
      method.invoke(this, args);
    } catch (IllegalArgumentException e) {
      throw new BaseRuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new BaseRuntimeException(e);
    } catch (InvocationTargetException e) {
      // Exceptions thrown by the delete method are unwrapped so callers see the original
      // BaseException rather than the reflection wrapper; other throwables are wrapped.
      Throwable t = e.getTargetException();
      if (t instanceof BaseException) {
        throw (BaseException) t;
      } else {
        throw new BaseException(t);
      }
    }
  }
}
