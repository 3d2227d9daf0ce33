package com.ibm.tenx.db.svc;

import com.ibm.tenx.core.exception.AuthorizationException;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.db.AttributeQuery;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.NoSuchObjectException;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.OrderBy;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * The base class for all services that read objects.
 * 
 * @param <E>
 *            the entity type
 */
public abstract class ReadService<E extends Entity>
  extends EntityService
{
  private boolean _complexQueriesSupported;

  private HasNamedValues _criteria;

  /**
   * Creates a new instance.
   */
  protected ReadService(
                        ServiceDefinition svcDefn)
  {
    super(svcDefn);

    // Only definitions whose isRead() is true may back a read service; any other kind fails here
    // at construction.
    if (!svcDefn.isRead())
      throw new BaseRuntimeException();
  }
  
  protected HasNamedValues getCriteria()
  {
    return _criteria;
  }
  
  protected void setCriteria(HasNamedValues criteria)
  {
    _criteria = criteria;
  }

  protected void validateAuthorized()
    throws AuthorizationException
  {
    validateRead();
  }

  /**
   * Searches for objects matching the specified input.
   * 
   * @param input
   *            the service input
   * @param orderBy
   *            the order by, or null
   * @param firstResult
   *            the first result
   * @param maxResults
   *            the maximum number of results
   * @return the response
   */
  public ReadResponse<E> read(
                              Map<?, Object> input,
                              List<OrderBy> orderBy,
                              int firstResult,
                              int maxResults)
    throws BaseException
  {
    return read(createNamedValues(input), orderBy, firstResult, maxResults);
  }

  /**
   * Searches for objects matching the specified input.
   * 
   * @param criteria
   *            the service input
   * @param orderBy
   *            the order by, or null
   * @param firstResult
   *            the first result
   * @param maxResults
   *            the maximum number of results
   * @return the response
   */
  public ReadResponse<E> read(
                              HasNamedValues criteria,
                              List<OrderBy> orderBy,
                              int firstResult,
                              int maxResults)
    throws BaseException
  {
    // Stored before validation so subclass methods reached through reflection below can read the
    // criteria with getCriteria().
    setCriteria(criteria);

    validateQuerySupported(criteria);
    OperationDefinition opDefn = getDefinition();
    
    String methodName = opDefn.getMethodName();
    List<Attribute> inputs = opDefn.getInputsInOrder(true);
    int numInputs = inputs.size();
    if (criteria != null)
      validateDeclaredInputs(criteria);

    boolean inputExpressionEnabled = opDefn.isInputExpressionEnabled();
    // The target method takes one parameter per declared input, then an optional Expression, then
    // List orderBy, int firstResult and int maxResults. With 2 inputs and the input expression
    // enabled that is 2 + 4 = 6 parameters.
    Class<?>[] parameterTypes = new Class[numInputs + (inputExpressionEnabled ? 4 : 3)];
    Method method = null;
    int i;
    for (i = 0; i < numInputs; i++)
      parameterTypes[i] = getMethodType(inputs.get(i));
    if (inputExpressionEnabled)
      parameterTypes[i++] = Expression.class;
    parameterTypes[i++] = List.class;
    parameterTypes[i++] = int.class;
    parameterTypes[i] = int.class;

    int fixedArgCount;
    try
    {
      // getMethod finds only public methods, so the subclass must declare a public method with
      // this exact name and these exact parameter types, otherwise NoSuchMethodException is
      // wrapped in a runtime exception.
      method = getClass().getMethod(methodName, parameterTypes);
      fixedArgCount = inputExpressionEnabled ? 4 : 3;
    }
    catch (SecurityException e)
    {
      throw new BaseRuntimeException(e);
    }
    catch (NoSuchMethodException e)
    {
      throw new BaseRuntimeException(e);
    }

    // Arguments must line up one to one with parameterTypes, with the same order and the same
    // fixed tail.
    Object[] args = new Object[numInputs + fixedArgCount];
    for (i = 0; i < numInputs; i++)
    {
      // Missing parameters will just be null, so only set the ones that
      // are specified
      String name = inputs.get(i).getName();
      Object value = null;
      if (criteria != null)
        value = criteria.getValue(name);

      args[i] = value;
    }
    if (inputExpressionEnabled)
      args[i++] = ServiceUtil.removeAttributesFromNamedValues(criteria, inputs, opDefn.getEntityDefinition());
    args[i++] = orderBy;
    args[i++] = firstResult;
    args[i] = maxResults;

    try
    {
      // A primitive int parameter rejects a null argument, so a missing input whose method type is
      // primitive ends up in the IllegalArgumentException branch below.
      return (ReadResponse<E>)method.invoke(this, args);
    }
    catch (IllegalArgumentException e)
    {
      // This lists the parameter types and the actual argument values with their classes, so a
      // type mismatch between the definition and the method signature can be diagnosed.
      StringBuffer debug = new StringBuffer();
      debug.append("Exception occurred trying to invoke ");
      debug.append(method.getName());
      debug.append("(");

      int paramNum = 0;
      for (Class<?> c : method.getParameterTypes())
      {
        if (paramNum > 0)
          debug.append(", ");

        debug.append(c.getName());
        paramNum++;
      }
      debug.append(") with ");

      int argNum = 0;
      for (Object arg : args)
      {
        if (argNum > 0)
          debug.append(", ");

        debug.append(arg);

        if (arg != null)
          debug.append(" (" + arg.getClass().getName() + ")");

        argNum++;
      }

      throw new BaseRuntimeException(debug.toString(), e);
    }
    catch (IllegalAccessException e)
    {
      throw new BaseRuntimeException(e);
    }
    catch (InvocationTargetException e)
    {
      // Checked BaseExceptions thrown by the service method are rethrown unchanged, and anything
      // else is wrapped, so callers never see the reflection wrapper.
      Throwable t = e.getTargetException();
      if (t instanceof BaseException)
        throw (BaseException)t;
      throw new BaseRuntimeException(t);
    }
  }

  protected void validateQuerySupported(HasNamedValues criteria)
    throws BaseException
  {
    // When complex queries are supported, any criteria are accepted. When they are not, only
    // Expression criteria are checked for OR, and plain named values always pass.
    if (_complexQueriesSupported)
      return;

    if (criteria instanceof Expression)
    {
      Expression where = (Expression)criteria;
      if (where.includesOr())
        throw new BaseException("Service does not support complex queries.");
    }
  }

  /**
   * Specifies whether this reader supports complex queries. If set to false,
   * expressions containing OR are rejected.
   * 
   * @param complexQueriesSupported
   *            whether complex queries are supported
   */
  protected void setComplexQueriesSupported(
                                            boolean complexQueriesSupported)
  {
    _complexQueriesSupported = complexQueriesSupported;
  }

  /**
   * Searches for objects matching the specified query.
   * 
   * @param query
   *            the search query
   * @return the response
   */
  public ReadResponse<E> read(
                              ObjectQuery<E> query,
                              boolean applyRowLevelSecurity)
    throws BaseException
  {
    // This public entry point checks enabled and authorized itself, because the protected
    // read(ObjectQuery) overload performs no checks.
    validateEnabled();
    validateAuthorized();
    query.setApplyRowLevelSecurity(applyRowLevelSecurity);
    return read(query);
  }

  /**
   * Searches for objects matching the specified query.
   * 
   * @param query
   *            the search query
   * @return the response
   */
  protected ReadResponse<E> read(
                                 ObjectQuery<E> query)
    throws BaseException
  {
    // Subclasses that accept ObjectQuery reads must override this method.
    throw new UnsupportedOperationException();
  }

  /**
   * Return the unique object based on the specified attribute and value.
   * 
   * @param attribute
   *            the attribute to search by
   * @param value
   *            the value to search for
   * @param applyRowLevelSecurity
   *            true if the query should apply row level security
   * @return the object
   * @throws NoSuchObjectException
   *             if an object is not found
   */
  public E findUnique(
                      Attribute attribute,
                      Object value,
                      boolean applyRowLevelSecurity)
  {
    try
    {
      validateAuthorized();
      if (applyRowLevelSecurity)
      {
        EntityDefinition entityDefn = getEntityDefinition();
        Expression rls = entityDefn.getRowLevelSecurity();
        if (rls != null)
          return findUniqueWithRowLevelSecurity(attribute, value, rls);
      }
      return findUnique(attribute, value);
    }
    catch (AuthorizationException e)
    {
      // The authorization failure is rethrown unchecked and tagged with 403 so HTTP callers can
      // map it to Forbidden.
      BaseRuntimeException f = new BaseRuntimeException(e);
      f.setErrorCode(403);
      throw f;
    }
  }

  protected E findUnique(
                         Attribute attribute,
                         Object value)
  {

    EntityDefinition entityDefn = getEntityDefinition();
    ObjectQuery<E> query = new ObjectQuery<E>(entityDefn);
    // Row-level security is turned off on the query itself. In the secured variant it is applied
    // by hand through the where clause.
    query.setApplyRowLevelSecurity(false);
    Expression where = attribute.isEqualTo(attribute.getType().toValue(value));
    query.setWhere(where);

    List<E> list = query.execute();
    // Exactly one match is required. No match throws NoSuchObjectException, and duplicates throw a
    // runtime exception instead of silently picking one.
    if (list.isEmpty())
      throw new NoSuchObjectException(entityDefn.getJavaClass(), value);
    else if (list.size() > 1)
      throw new BaseRuntimeException("More than one " + entityDefn.getJavaClass() +
                                     " found for attribute " + attribute + ": " + value +
                                     "!");
    return list.get(0);
  }

  protected E findUniqueWithRowLevelSecurity(
                                             Attribute attribute,
                                             Object value,
                                             Expression rls)
  {

    EntityDefinition entityDefn = getEntityDefinition();
    ObjectQuery<E> query = new ObjectQuery<E>(entityDefn);
    query.setApplyRowLevelSecurity(false);
    Expression where = attribute.isEqualTo(attribute.getType().toValue(value))
        .and(rls);
    query.setWhere(where);

    List<E> list = query.execute();
    if (list.isEmpty())
      throw new NoSuchObjectException(entityDefn.getJavaClass(), value);
    else if (list.size() > 1)
      throw new BaseRuntimeException("More than one " + entityDefn.getJavaClass() +
                                     " found for attribute " + attribute + ": " + value +
                                     "!");
    return list.get(0);
  }

  /**
   * Return the object based on the specified key.
   * 
   * @param identity
   *            the key
   * @param applyRowLevelSecurity
   *            true if the query should apply row level security
   * @return the object
   * @throws NoSuchObjectException
   *             if an object is not found
   */
  public E findByKey(
                     Object identity,
                     boolean applyRowLevelSecurity)
    throws NoSuchObjectException
  {
    try
    {
      validateAuthorized();
      if (applyRowLevelSecurity)
      {
        EntityDefinition entityDefn = getEntityDefinition();
        Expression rls = entityDefn.getRowLevelSecurity();
        // The secured path is also taken when only a default expression exists, even if rls is
        // null. In that case no RLS filter is added, but the query is still built through
        // entityDefn.select().
        if (rls != null || entityDefn.getDefaultExpression() != null)
          return findByKeyWithRowLevelSecurity(entityDefn, identity, rls);
      }
      return findByKey(identity);
    }
    catch (AuthorizationException e)
    {
      BaseRuntimeException f = new BaseRuntimeException(e);
      f.setErrorCode(403);
      throw f;
    }
  }

  protected E findByKeyWithRowLevelSecurity(
                                            EntityDefinition entityDefn,
                                            Object identity,
                                            Expression rls)
    throws NoSuchObjectException
  {

    ObjectQuery<E> query = (ObjectQuery<E>)(ObjectQuery)entityDefn.select();
    query.setApplyRowLevelSecurity(false);
    Expression where = entityDefn.getKeyExpression(identity);
    // With a composite key the RLS expression is ANDed directly. With a single key it is applied
    // through a key IN (subquery) filter.
    if (rls != null)
    {
      if (entityDefn.getKeyAttributes().size() > 1)
        where = Expression.and(where, rls);
      else
      {
        Attribute keyAttribute = (Attribute)entityDefn.getKeyAttributes().get(0);
        AttributeQuery<E> subQuery = new AttributeQuery<E>(entityDefn,
            keyAttribute).where(rls);
        where = Expression.and(where, keyAttribute.isIn(subQuery));
      }
    }
    query.setWhere(where);

    List<E> list = query.execute();
    if (list.isEmpty())
      throw new NoSuchObjectException(entityDefn.getJavaClass(), identity);
    else if (list.size() > 1)
      throw new BaseRuntimeException("More than one " + entityDefn.getJavaClass() +
                                     " found for key " + identity + "!");
    return list.get(0);
  }

  protected E findByKey(
                        Object identity)
    throws NoSuchObjectException
  {
    return (E) PersistenceSession.currentSession().findByKey(getEntityDefinition().getJavaClass(),
                                                         identity);
  }
}
