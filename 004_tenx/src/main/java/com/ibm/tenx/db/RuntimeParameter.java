package com.ibm.tenx.db;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.User;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.GenericsUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents placeholders in metadata that get resolved at runtime. For example, an attribute might have a permission
 * enablement expression which defines it as visible for "Customer Users and everyone except Bob". "Bob" here
 * can be represented as a runtime parameter that gets resolved at runtime by returning the current user.
 * Registered parameters are resolved from the current context.
 */
public abstract class RuntimeParameter<T> implements Comparable<RuntimeParameter<?>>, Serializable
{

  private static final Map<String, RuntimeParameter<?>> s_parametersByName = new HashMap<>();

  /**
   * These must be declared before the static block below, because static initializers run in
   * textual order and register() would otherwise see null.
   */
  public static final RuntimeParameter<User> CURRENT_USER = new CurrentUser();
  public static final RuntimeParameter<Tenant> CURRENT_TENANT = new CurrentTenant();

  private String _name;
  private String _label;
  private Class<? extends T> _type;

  static {
    register(CURRENT_USER);
    register(CURRENT_TENANT);
  }

  protected RuntimeParameter(String name, Object label, Class<? extends T> type)
  {
    _name = name;
    // The label is converted to a string once, at construction. toString() returns it, so it is
    // fixed for the life of the parameter.
    _label = StringUtil.toString(label);
    _type = type;
  }

  public String getName()
  {
    return _name;
  }

  /**
   * The class of the resolved value type (e.g. for "refer to the current user", this would be
   * User.class).
   */
  public Class<? extends T> getType()
  {
    return _type;
  }

  /**
   * Returns the list of registered instances of this type, sorted by name.
   */
  public static List<RuntimeParameter<?>> getRuntimeParameters()
  {
    // Returns a fresh sorted copy, so callers can modify the list without affecting the registry.
    List<RuntimeParameter<?>> parameters = new ArrayList<>(s_parametersByName.values());
    Collections.sort(parameters);
    return parameters;
  }

  public static void register(RuntimeParameter<?> runtimeParameter)
  {
    // Uses the parameter's name as the key, so the name must be set before registering.
    s_parametersByName.put(runtimeParameter.getName(), runtimeParameter);
  }

  public static boolean isRuntimeParameter(MetadataRepository repository, Object value)
  {
    // Any failure counts as "not a parameter", including a non-String value (ClassCastException),
    // a null value (NullPointerException) and an unknown attribute name.
    try {
      parseParameter(repository, (String)value);
      return true;
    }
    catch (Throwable t) {
      return false;
    }
  }

  /**
   * Returns the runtime parameter identified by the given value.
   *
   * @param text
   *          a runtime parameter definition, which may be a string containing attribute path encoding
   */
  public static RuntimeParameter<?> parseParameter(MetadataRepository repository, String text)
  {
    if (!text.startsWith("@")) {
      throw new BaseRuntimeException("Not a valid runtime parameter: " + text);
    }

    // Only the first dot splits the text. For "@user.manager.name", the parameter is "@user" and
    // the attribute name passed on is "manager.name".
    int index = text.indexOf(".");
    String paramName = text;
    String attributeName = null;
    if (index != -1) {
      paramName = text.substring(0, index);
      attributeName = text.substring(index + 1);
    }

    // The lookup uses the prefix before the dot, so "@user.email" resolves to the registered
    // "@user".
    RuntimeParameter<?> parameter = s_parametersByName.get(paramName);
    if (parameter == null) {
      throw new BaseRuntimeException("Not a valid runtime parameter: " + text);
    }
    if (attributeName != null) {
      if (repository == null) {
        repository = MetadataRepository.getDefault();
      }
      // The entity is found by the Java class name of the parameter's resolved type, so that type
      // must be mapped to an entity.
      EntityDefinition entityDefn = repository.getEntity(parameter.getType().getName(), true);
      Attribute attribute = entityDefn.getAttribute(attributeName);

      // A new wrapper is built on every call, so parsing the same text twice gives two distinct
      // instances.
      parameter = new RuntimeAttributeParameter((RuntimeParameter)GenericsUtil
          .createParameterizedType(parameter), attribute);
    }

    return parameter;
  }

  /**
   * Returns the value of this runtime parameter.
   */
  public abstract T resolve();

  // // object overrides

  @Override
  public int compareTo(RuntimeParameter<?> that)
  {
    // Ordering is by name only. Two parameters with equal names compare as 0.
    return getName().compareTo(that.getName());
  }

  @Override
  public String toString()
  {
    return _label;
  }

  /**
   * Returns a composite runtime parameter that first resolves this parameter then accesses the
   * given attribute as defined on the resolved parameter type.
   */
  public RuntimeParameter<Object> append(Attribute attribute)
  {
    return new EntityWithAttributeRuntimeParameter(this, attribute);
  }

  /**
   * Since we define parameters for simple elements like CurrentUser that we want to treat as
   * singletons but running on multiple JVMs (cluster) can result in deserialized copies. We replace
   * all the tightly defined parameters with equivalents that resolve to the loadup time singleton.
   * 
   * @return the loadup time singleton
   */
  protected Object writeReplace()
  {

    // Only registered names are swapped for a proxy. An unregistered parameter, such as a
    // composite one, is serialized as itself.
    if (s_parametersByName.containsKey(getName())) {
      return new RuntimeParameterProxy(getName());
    }

    return this;
  }

  private static final class CurrentUser
      extends RuntimeParameter<User>
  {
    private CurrentUser()
    {
      super("@user", AppMessages.CURRENT_USER, User.class);
    }

    @Override
    public User resolve()
    {
      User currentUser = Context.currentContext().getUser();
      // Non-entity users are returned as they are. Entity users are refetched so that the value
      // reflects the current transaction.
      if (currentUser != null && currentUser instanceof Entity) {
        // if the current user is still an entity (not a pseudo user), then make sure it has been
        // refetched to ensure that any active transaction has been reloaded, (especially in the
        // case where the current user was gathered from the web session from a previous
        // transaction)
        currentUser = (User)((Entity)currentUser).refetch(false);
      }
      return currentUser;
    }
  }

  private static final class CurrentTenant
      extends RuntimeParameter<Tenant>
  {
    private CurrentTenant()
    {
      super("@tenant", AppMessages.CURRENT_TENANT, Tenant.class);
    }

    @Override
    public Tenant resolve()
    {
      Tenant currentTenant = Context.currentContext().getTenant();
      // Same refetch rule as CurrentUser, applied to the current tenant.
      if (currentTenant != null && currentTenant instanceof Entity) {
        // if the current tenant is still an entity (not a pseudo tenant), then make sure it has been
        // refetched to ensure that any active transaction has been reloaded, (especially in the
        // case where the current tenant was gathered from the web session from a previous
        // transaction)
        currentTenant = (Tenant)((Entity)currentTenant).refetch(false);
      }
      return currentTenant;
    }
  }

  /**
   * A runtime parameter that is the composite of another runtime parameter and an attribute defined
   * on that parameter.
   */
  public static class EntityWithAttributeRuntimeParameter
      extends RuntimeParameter<Object>
  {
    private RuntimeParameter<?> _runtimeParameter;
    private Attribute _attribute;

    public EntityWithAttributeRuntimeParameter(RuntimeParameter<?> runtimeParameter,
        Attribute attribute)
    {
      // The name is built from getName(), while the label is built from runtimeParameter.toString(),
      // which returns the label. For "@user" with attribute "email", the name is "@user.email" and
      // the label is "<user label>'s <email label>".
      super(runtimeParameter.getName() + "." + attribute.getName(), runtimeParameter + "'s " +
          attribute.getLabel(), Object.class);
      _runtimeParameter = runtimeParameter;
      _attribute = attribute;
    }

    @Override
    public Object resolve()
    {
      Object value = _runtimeParameter.resolve();
      // A resolved value that is not an Entity, including null, is returned without reading the
      // attribute.
      if (value instanceof Entity) {
        value = ((Entity)value).getValue(_attribute);
      }
      return value;
    }
  }

  /**
   * Since we define runtime parameters based off the current cluster at boot time we need a bridge
   * to resolve cross-cluster instances of those runtime parameter metadata elements. e.g. server B
   * should be able to handle a RuntimeFunction referencing a runtime parameter pointer from server
   * A we serialize the name and upon deserialization rebuild the runtime parameter based off local
   * cluster info.
   */
  private static final class RuntimeParameterProxy
      implements Serializable
  {

    private String _name;

    private RuntimeParameterProxy(String name)
    {
      _name = name;
    }

    /**
     * Returns the instance registered on the receiving JVM under the same name, or null if that
     * name is not registered there.
     */
    private Object readResolve()
    {
      return s_parametersByName.get(_name);
    }

  }
}
