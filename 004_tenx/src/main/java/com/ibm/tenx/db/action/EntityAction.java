package com.ibm.tenx.db.action;

import com.ibm.tenx.app.security.EntityPermission;
import com.ibm.tenx.app.security.EntitySecurityManager;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.exception.AuthorizationException;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.core.http.RequestMethod;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.db.ChangeHistory;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.EntityOperation;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.StateDefinition;
import com.ibm.tenx.db.ui.ActionForm;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * An operation that is not one of the built-in operations. An action is a wrapper capable of
 * identifying its associated method on the action implementation and invoking that method with the
 * given entity and inputs.
 */
public abstract class EntityAction
    extends EntityOperation
{
  protected EntityAction(ActionDefinition actionDefn)
  {
    super(actionDefn);
  }

  /**
   * Constructs an uninitialized Action
   */
  protected EntityAction()
  {
    // this method body left intentionally empty
  }

  /**
   * Validates whether a prospective executor will be permitted to execute this event given the
   * state of the current context.
   * 
   * @throws AuthorizationException
   *           if the current context is not granted the privilege to execute this event.
   */
  protected void validateAuthorized()
      throws AuthorizationException
  {
    // Read access is checked first, so its failure is reported before the execute-privilege check.
    validateRead();
    // A user must be present in the context when this check fails, because getRoleIds() is called
    // on it to build the message.
    if (!Context.currentContext().isGranted(this)) {
      throw new AuthorizationException("Permission to execute " + getDefinition().getName() +
          " has not been granted.  " + "The following roles were considered: " +
          Context.currentContext().getUser().getRoleIds());
    }
  }

  /**
   * Execute this action on the provided list of entities with the given named value inputs, then
   * commit the current session.
   */
  public void execute(List<Entity> entities, Map<?, Object> input)
      throws BaseException
  {
    execute(entities, createNamedValues(input));
  }

  /**
   * Execute this action on the provided list of entities with the given named value inputs, then
   * commit the current session.
   */
  public void execute(List<Entity> entities, HasNamedValues input)
      throws BaseException
  {
    // Each entity runs with commit=false, and a single session commit at the end covers all of
    // them. An empty list still commits.
    for (Entity entity : entities) {
      execute(entity, input, false);
    }
    // finish with session level deferred work
    PersistenceSession.currentSession().commit();
  }

  @Override
  protected void validatePrecondition(Entity entity)
      throws ValidationException
  {
    super.validatePrecondition(entity);

    ActionDefinition actionDefn = (ActionDefinition)getDefinition();
    Collection<StateDefinition> transitionsFromStates = actionDefn
        .getTransitionsFromStates();
    // An action with no from-states may run in any state. Otherwise the entity must match at least
    // one of them.
    if (!transitionsFromStates.isEmpty()) {
      boolean matchesAtLeastOneFromState = false;
      for (StateDefinition fromState : transitionsFromStates) {
        if (entity.matches(fromState.getExpression())) {
          matchesAtLeastOneFromState = true;
        }
      }
      if (!matchesAtLeastOneFromState) {
        String message = CoreMessages.ENTITY_X_NOT_VALID_STATE_FOR_EXECUTING_Y_UNDER_STATE_Z
            .args(entity.getTypeName(), entity.toString(), toString(), transitionsFromStates)
            .translate();
        throw new ValidationException(message);
      }
    }

    EntityPermission perm = EntitySecurityManager.getPermission(getEntityDefinition());
    // The role-based enablement expression is checked after the state check, so a state failure is
    // reported first.
    if (!entity.matches(perm.getEnablementExpression(actionDefn))) {
      String entityClassName = getEntityDefinition().getSimpleClassName();
      Expression enablementExpr = perm.getEnablementExpression(actionDefn);
      List<Identifier> roles = Context.currentContext().getUser().getRoleIds();
      String message = CoreMessages.EXECUTION_FORBIDDEN_SPECIFIED_X_DOES_NOT_PASS_ROLE_BASED_SECURITY_Y_WITH_ROLES_Z_CONSIDERED
          .args(entityClassName, enablementExpr, roles).translate();
      throw new ValidationException(message);
    }
  }

  /**
   * This method is invoked for each entity that this action is executed upon. This method checks
   * the definition of the action and supplies the parameters from values and the action.
   * 
   * @throws BaseException
   *           indicating a runtime problem with the action
   */
  public Object execute(Entity entity, HasNamedValues values, boolean commit)
      throws BaseException
  {
    // The target method's signature is (entity, each input in order, boolean commit). For 2 inputs
    // that gives 4 parameters.
    String methodName = getDefinition().getMethodName();
    List<Attribute> inputs = getDefinition().getInputsInOrder(true);
    int numInputs = inputs.size();
    Class<?>[] parameterTypes = new Class[numInputs + 2];
    // first parameter is the entity
    parameterTypes[0] = entity.getDefinition().getJavaClass();

    Method method = null;
    for (int i = 0; i < numInputs; i++) {
      // Each input attribute's type maps to a parameter slot, offset by 1 because slot 0 holds the
      // entity.
      parameterTypes[i + 1] = getMethodType(inputs.get(i));
    }
    // commit
    parameterTypes[parameterTypes.length - 1] = boolean.class;

    try {
      // An exact signature match is tried first. The assignability scan below is used only if no
      // exact match exists.
      method = getClass().getMethod(methodName, parameterTypes);
    }
    catch (SecurityException e) {
      throw new BaseRuntimeException(e); // do not expect this to happen
    }
    catch (NoSuchMethodException e) {
      // in some rare cases, the action will be invoked with subclasses of the specified entity,
      // in which case we need to scan for a similar method
      for (Method aMethod : getClass().getMethods()) {
        if (aMethod.getName().equals(methodName)) {
          Class<?>[] methodParameterTypes = aMethod.getParameterTypes();
          // The first method with matching arity whose parameters all accept the actual types is
          // used. If several methods qualify, which one wins depends on getMethods() order.
          if (methodParameterTypes.length == parameterTypes.length) {
            boolean allParametersMatch = true;
            for (int i = 0; i < parameterTypes.length; i++) {
              if (!methodParameterTypes[i].isAssignableFrom(parameterTypes[i])) {
                allParametersMatch = false;
              }
            }
            if (allParametersMatch) {
              method = aMethod;
              break;
            }
          }
        }
      }

      if (method == null) {
        throw new BaseRuntimeException(e);
      }
    }

    // Arguments follow the same layout as parameterTypes: entity, converted inputs, then the
    // commit flag.
    Object[] args = new Object[numInputs + 2];
    args[0] = entity;
    for (int i = 0; i < numInputs; i++) {
      String name = inputs.get(i).getName();
      // An input missing from values is passed through as whatever getValue returns for it, before
      // conversion.
      Object value = values.getValue(name);
      Class<?> paramType = parameterTypes[i + 1];
      args[i + 1] = toMethodValue(name, paramType, value);
    }
    // commit flag
    args[args.length - 1] = commit;

    try {
      // execute the method dynamically
      return method.invoke(this, args);
    }
    catch (IllegalArgumentException e) {
      // tell us which method is being invoked
      StringBuffer debug = new StringBuffer();
      debug.append("Exception occurred trying to invoke ");
      debug.append(method.getName());
      debug.append("(");
      int paramNum = 0;
      for (Class<?> c : method.getParameterTypes()) {
        if (paramNum > 0) {
          debug.append(", ");
        }
        debug.append(c.getName());
        paramNum++;
      }
      debug.append(") with ");
      int argNum = 0;
      for (Object arg : args) {
        if (argNum > 0) {
          debug.append(", ");
        }
        debug.append(arg);
        if (arg != null) {
          debug.append(" (" + arg.getClass().getName() + ")");
        }
        argNum++;
      }
      throw new BaseRuntimeException(debug.toString(), e);
    }
    catch (IllegalAccessException e) {
      throw new BaseRuntimeException(e);
    }
    catch (InvocationTargetException e) {
      // Checked BaseExceptions from the action are rethrown unchanged. Any other throwable is
      // wrapped in a BaseRuntimeException.
      Throwable t = e.getTargetException();
      if (t instanceof BaseException) {
        throw (BaseException)t;
      }
      else {
        throw new BaseRuntimeException(t);
      }
    }
  }

  protected void recordAction(Object entity)
  {
    // get the type of the change history
    EntityDefinition changeHistoryDefn = EntityDefinition.getChangeHistoryType();

    if (changeHistoryDefn == null) {
      return; // if the change history definition has not been defined, don't bother saving anything
    }

    // The instance is used only as a factory. The record that is saved is the one returned by
    // create().
    ChangeHistory changeHistory = (ChangeHistory)changeHistoryDefn.newInstance();

    PersistenceSession ps = PersistenceSession.currentSession();

    ChangeHistory ch = changeHistory.create((Entity)entity,
        (ActionDefinition)getDefinition());
    // A null result from create() means nothing is recorded.
    if (ch != null) {
      ps.saveOrUpdate((Entity)ch);
    }
  }

  @Override
  protected RequestMethod getDefaultMethod()
  {
    // Actions default to POST because executing them changes entity state.
    return RequestMethod.POST;
  }

  @Override
  public ActionForm createForm(EntityDefinition entityDefn, OperationDefinition opDefn, Entity entity,
      String url, MediaType mediaType)
  {
    return new ActionForm(entityDefn, opDefn, entity, url, mediaType);
  }
}
