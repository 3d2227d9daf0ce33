package com.ibm.tenx.db.svc;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.core.http.RequestMethod;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.EntityOperation;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.UniquenessViolationException;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.ui.ServiceForm;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The base class for entity services.
 *
 */
public abstract class EntityService extends EntityOperation {

  /**
   * Constructor.
   *
   * @param definition
   *          The {@link ServiceDefinition} for this service.
   */
  protected EntityService(ServiceDefinition definition) {
    super(definition);
  }

  /**
   * Validate input for this service. Subclasses may override to perform explicit input validation.
   * 
   * @param entity
   *          The existing entity, if it exists.
   * @param values
   *          The values.
   * @throws ValidationException
   *           If any input fails validation.
   */
  @Override
  protected void validateInput(Object entity, HasNamedValues values) throws ValidationException {
    // Inherited validation runs first; uniqueness is only checked for create and update, since
    // read and delete do not write values.
    super.validateInput(entity, values);
    switch (((ServiceDefinition) getDefinition()).getType()) {
      case CREATE:
      case UPDATE:
        validateUnique(entity, values);
        break;
      default:
        break;
    }
  }

  /**
   * Validates uniqueness for a create or update service.
   *
   * @param entity
   *          The existing entity, if it exists.
   * @param values
   *          The new values to be applied to this entity, or the values for the create.
   * @throws ValidationException
   *           If a uniqueness constraint is violated.
   */
  protected void validateUnique(Object entity, HasNamedValues values) throws ValidationException {
    // Look for a unique constraint violation for each attribute in the service
    for (Attribute attribute : getEntityDefinition().getAttributes()) {
      // Only unique attributes actually present in the input are checked, so a partial update does
      // not re-check values it leaves unchanged.
      if (attribute.isUnique() && values.nameSet().contains(attribute.getName())) {
        // Each unique attribute is checked on its own, so two single-unique attributes never
        // combine into one compound key.
        List<Attribute> uniqueAttributes = new ArrayList<Attribute>(1);
        uniqueAttributes.add(attribute);
        validateUnique(entity, values, uniqueAttributes);
      }
    }
  }

  /**
   * Helper method to validate uniqueness.
   *
   * @param entity
   *          The existing entity, if it exists.
   * @param values
   *          The new values to be applied to this entity, or the values for the create.
   * @param uniqueAttributes
   *          The set of unique attributes.
   * @throws ValidationException
   *           If a uniqueness constraint is violated.
   */
  protected void validateUnique(Object entity, HasNamedValues values,
      Collection<Attribute> uniqueAttributes) throws ValidationException {
    Expression where = null;
    StringBuffer labels = new StringBuffer();
    StringBuffer uniqueValues = new StringBuffer();
    for (Attribute attribute : uniqueAttributes) {
      // Attributes absent from the input are skipped, so with none present the where clause stays
      // null and no query is run.
      if (values.nameSet().contains(attribute.getName())) {
        if (labels.length() > 0) {
          labels.append("/");
        }
        // Labels and values are slash-joined for the message, e.g. attributes Code and Region with
        // values A1 and EU give "Code/Region" and "A1/EU".
        labels.append(attribute.getLabel());

        if (uniqueValues.length() > 0) {
          uniqueValues.append("/");
        }
        Object value = values.getValue(attribute.getName());
        uniqueValues.append(value);

        where = Expression.and(where, attribute.isEqualTo(value));
      }
    }
    // Do nothing when no unique attributes were specified
    if (where == null) {
      return;
    }

    // Exclude the existing object, if it exists
    if (entity != null && ((Entity) entity).isSaved()) {
      where = Expression.and(where, getEntityDefinition().getKeyExpression(((Entity) entity).getIdentity()).not());
    }

    // Query for unique key
    @SuppressWarnings("resource")
    ObjectQuery<? extends Entity> existing = getEntityDefinition().select().where(where);
    // Row-level security is turned off so rows the current user cannot see still count as
    // conflicts.
    existing.setApplyRowLevelSecurity(false);
    // Only a count is needed; any matching row, whichever it is, means a violation.
    if (existing.executeCount() > 0) {
      throw new UniquenessViolationException(
          AppMessages.UNIQUENESS_CONSTRAINT_VIOLATION.args(getEntityDefinition().getName(), labels, uniqueValues));
    }
  }

  /**
   * Validates uniqueness for a create or update service.
   *
   * @param entity
   *          The existing entity, if it exists
   * @throws ValidationException
   *           If a uniqueness constraint is violated.
   */
  protected void validateUnique(Entity entity) throws ValidationException {
    for (Attribute attribute : getEntityDefinition().getAttributes()) {
      if (attribute.isUnique()) {
        List<Attribute> uniqueAttributes = new ArrayList<Attribute>(1);
        uniqueAttributes.add(attribute);
        validateUnique(entity, uniqueAttributes);
      }
    }
  }

  /**
   * Helper method to validate uniqueness.
   *
   * @param entity
   *          The existing entity, if it exists.
   * @param uniqueAttributes
   *          The set of unique attributes.
   * @throws ValidationException
   *           If a uniqueness constraint is violated.
   */
  protected void validateUnique(Entity entity, Collection<Attribute> uniqueAttributes)
      throws ValidationException {
    Expression where = null;

    // Exclude the existing object, if it exists
    if (entity.isSaved()) {
      where = getEntityDefinition().getKeyExpression(entity.getIdentity()).not();
    }

    StringBuffer labels = new StringBuffer();
    StringBuffer values = new StringBuffer();
    for (Attribute attribute : uniqueAttributes) {
      if (labels.length() > 0) {
        labels.append("/");
      }
      labels.append(attribute.getLabel());

      if (values.length() > 0) {
        values.append("/");
      }
      // The message uses the formatted value while the query compares the raw value.
      values.append(entity.getFormattedValue(attribute));

      where = Expression.and(where, attribute.isEqualTo(entity.getValue(attribute)));
    }

    // Query for unique key
    @SuppressWarnings("resource")
    ObjectQuery<? extends Entity> existing = getEntityDefinition().select().where(where);
    // Row-level security is turned off so rows the current user cannot see still count as
    // conflicts.
    existing.setApplyRowLevelSecurity(false); 
    if (existing.executeCount() > 0) {
      throw new UniquenessViolationException(
          AppMessages.UNIQUENESS_CONSTRAINT_VIOLATION.args(getEntityDefinition().getName(), labels, values));
    }
  }

  /**
   * Executes a custom operation.
   *
   * @param values
   *          The values to passed to the custom service.
   * @param commit
   *          If true, indicates that the execute should be followed by a commit.
   * @return The service response.
   * @throws BaseException
   *           If an error occurs.
   */
  public ServiceResponse executeCustom(Map<?, Object> values, boolean commit) throws BaseException {
    return executeCustom(createNamedValues(values), commit);
  }

  /**
   * Executes a custom operation.
   *
   * @param values
   *          The values to passed to the custom service.
   * @param commit
   *          If true, indicates that the execute should be followed by a commit.
   * @return The service response.
   * @throws BaseException
   *           If an error occurs.
   */
  public ServiceResponse executeCustom(HasNamedValues values, boolean commit) throws BaseException {
    // Read services receive the values as criteria before the method runs, since their method may
    // depend on them.
    if (this instanceof ReadService) {
      ((ReadService) this).setCriteria(values);
    }
    ServiceResponse response = (ServiceResponse) invokeMethod(values, commit);
    return response;
  }

  /**
   * Invokes the custom service method associated with this service.
   *
   * @param values
   *          The values to passed to the custom service.
   * @param commit
   *          If true, indicates that the execute should be followed by a commit.
   * @return The custom method result.
   * @throws BaseException
   *           If an error occurs.
   */
  protected Object invokeMethod(HasNamedValues values, boolean commit) throws BaseException {
    // Values are repackaged and checked against the declared inputs before any reflection, so bad
    // input fails before a method lookup.
    values = repackageValues(values);
    validateDeclaredInputs(values);

    String methodName = getDefinition().getMethodName();

    // The target method takes the declared inputs in definition order followed by a trailing
    // boolean commit flag; changing the input order changes the required signature.
    List<Attribute> inputs = getDefinition().getInputsInOrder(true);
    int numInputs = inputs.size();

    Class<?>[] parameterTypes = new Class[numInputs + 1];
    Method method = null;

    for (int i = 0; i < numInputs; i++) {
      parameterTypes[i] = getMethodType(inputs.get(i));
    }
    parameterTypes[parameterTypes.length - 1] = boolean.class;
    try {
      // getMethod only finds public methods, so the service method on the subclass must be public
      // with exactly these parameter types.
      method = getClass().getMethod(methodName, parameterTypes);
    } catch (SecurityException e) {
      throw new BaseRuntimeException(e);
    } catch (NoSuchMethodException e) {
      throw new BaseRuntimeException(e);
    }

    Object[] args = new Object[numInputs + 1];
    for (int i = 0; i < numInputs; i++) {
      String name = inputs.get(i).getName();
      Object value = values.getValue(name);
      Class<?> paramType = parameterTypes[i];
      // Each value is converted to the declared parameter type, so a missing input is passed as
      // whatever the conversion yields for null.
      args[i] = toMethodValue(name, paramType, value);
    }
    args[args.length - 1] = commit;

    try {
      return method.invoke(this, args);
    } catch (IllegalArgumentException e) {
      throw new BaseRuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new BaseRuntimeException(e);
    } catch (InvocationTargetException e) {
      // Exceptions from the service method are unwrapped so callers see the original
      // BaseException; other throwables are wrapped.
      Throwable t = e.getTargetException();
      if (t instanceof BaseException) {
        throw (BaseException) t;
      } else {
        throw new BaseException(t);
      }
    }
  }

  /**
   * Extracts all the inputs from an HTTP request.
   *
   * @param request
   *          The HTTP request.
   * @param parameters
   *          The HTTP request parameters.
   * @param body
   *          The HTTP request body.
   * @param relativeURI
   *          The relative URI.
   * @return A map of input names and values.
   * @throws BaseException
   *           If an initialization error occurs.
   */
  @Override
  public Map<String, Object> extractInputs(HttpServletRequest request,
      Map<String, String> parameters, String body, String relativeURI) throws BaseException {
    Map<String, Object> inputs = super.extractInputs(request, parameters, body, relativeURI);
    // Values parsed from the URI are added last and so override body or parameter inputs with the
    // same name.
    inputs.putAll(extractInputsFromURI(relativeURI));
    return inputs;
  }

  /**
   * Extracts all the inputs from context provided in the URI, only applicable to custom services.
   * 
   * @param relativeURI
   *          The relative URI.
   * @return A map of input names and values.
   * @throws BaseException
   *           If an initialization error occurs.
   */
  protected Map<String, Object> extractInputsFromURI(String relativeURI) throws BaseException {
    Map<String, Object> inputs = new HashMap<String, Object>();
    if (((ServiceDefinition) getDefinition()).isCustom()) {
      List<String> declaredElements = ServiceDefinition.parse(((ServiceDefinition) getDefinition()).getURI());
      List<String> providedElements = ServiceDefinition.parse(relativeURI);
      // The provided URI must have exactly as many path elements as the declared one, otherwise
      // extraction fails.
      if (declaredElements.size() != providedElements.size()) {
        throw new BaseRuntimeException();
      }
      int numElements = declaredElements.size();
      for (int i = 0; i < numElements; i++) {
        String element = declaredElements.get(i);
        String name = null;
        // Both "{name}" and ":name" placeholder forms are accepted; a "{" with no closing "}" and
        // plain literal elements yield no input.
        if (element.startsWith("{")) {
          int index = element.indexOf("}");
          if (index != -1) {
            name = element.substring(1, index);
          }
        } else if (element.startsWith(":")) {
          name = element.substring(1);
        }
        if (name != null) {
          Attribute inputDefn = null;
          String stringValue = providedElements.get(i);
          Object value = stringValue;
          try {
            inputDefn = getDefinition().getInput(name, true);
          } catch (Throwable t) {
            // Unknown input - just leave it as a String
          }
          if (inputDefn != null) {
            value = toValue(getParentEntity(), inputDefn, stringValue);
          }

          inputs.put(name, value);
        }
      }
    }
    return inputs;
  }

  /**
   * Returns the default request method used for invoking this operation.
   *
   * @return The default request method.
   */
  @Override
  protected RequestMethod getDefaultMethod() {
    switch (((ServiceDefinition) getDefinition()).getType()) {
      case CREATE:
        return RequestMethod.POST;
      case UPDATE:
        return RequestMethod.PUT;
      case DELETE:
        return RequestMethod.DELETE;
      case READ:
        return RequestMethod.GET;
      default:
        // Types other than create, update, delete and read have no default request method and fail
        // here.
        throw new BaseRuntimeException();
    }
  }

  /**
   * Returns the UI form for this service.
   *
   * @param entityDefn
   *          The entity definition.
   * @param opDefn
   *          The operation definition.
   * @param parentEntity
   *          The entity.
   * @param resourcePath
   *          The URL for this service.
   * @param mediaType
   *          The media type for this service.
   * @return The form.
   */
  @Override
  public ServiceForm createForm(EntityDefinition entityDefn, OperationDefinition opDefn,
      Entity parentEntity, String resourcePath, MediaType mediaType) {
    return new ServiceForm(entityDefn, opDefn, parentEntity, resourcePath, mediaType);
  }

}
