package com.ibm.tenx.db;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.security.EntityPermission;
import com.ibm.tenx.app.security.EntitySecurityManager;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.Grantable;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.exception.AuthorizationException;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.core.http.RequestMethod;
import com.ibm.tenx.core.http.SpecifiedMediaType;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.CurrencyValue;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.core.util.MapAdapter;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.core.xml.XMLDocument;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.ServiceType;
import com.ibm.tenx.db.metadata.StateDefinition;
import com.ibm.tenx.db.metadata.UndeclaredInputs;
import com.ibm.tenx.db.ui.OperationForm;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.file.ApacheCommonsFile;
import com.ibm.tenx.ui.servlet.PageServlet;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * A base class that is responsible for mapping raw user input to formalized form that can then
 * be usd to actually do something useful (and to validate the expected number and type of 
 * input values are present).
 *
 */
public abstract class EntityOperation implements Grantable
{
    /** The logger. */
    private static final Logger s_log = Logger.getLogger(EntityOperation.class);

    /** The operation definition. */
    private OperationDefinition _opDefn;
    
    /** The identifier for this entity operation (i.e. of the operation definition). */
    private Identifier _id;

    /** <code>true</code> if this operation is transient. */
    private boolean _transient;

    /** See {@link #setValidateRowLevelSecurityDuringPostOperation(boolean)}. */
    private boolean _validateRowLevelSecurityDuringPostOperation = true;
    
    /**
     * Lazily created by getContext() when nothing has been set through setContext(), so it is
     * never null once it has been read.
     */
    private ExecutionContext _context;
    
    /** Any files included in a request via multi-part/form-data. */
    private List<IFile> _files;

    /** Creates a new <code>EntityOperation</code>. */
    protected EntityOperation()
    {
        // Nothing to do.
    }

    /**
     * Creates a new <code>EntityOperation</code>.
     * 
     * @param opDefn The operation definition to which this object corresponds.
     */
    protected EntityOperation(OperationDefinition opDefn)
    {
        // Delegates to init(), so an instance built this way cannot be initialized again.
        init(opDefn);
    }

    /**
     * @return the definition.
     */
    public OperationDefinition getDefinition()
    {
        return _opDefn;
    }

    /**
     * Initialize. 
     * 
     * @param opDefn The operation definition to which this object corresponds.
     */
    public void init(OperationDefinition opDefn)
    {
        // An operation is bound to exactly one definition; a second call throws rather than
        // silently replacing the definition and its cached identifier.
        if (_opDefn != null)
        {
            throw new BaseRuntimeException(getClass().getName() + " is already initialized!");
        }
        _opDefn = opDefn;
        // The identifier is cached here, so getIdentifier() keeps returning it even if the
        // definition's identifier later changes.
        _id = _opDefn.getIdentifier();
    }

    /**
     * @return the precondition required by this operation (or <code>null</code> if none).
     */
    protected Expression getPrecondition()
    {
        return _opDefn.getPrecondition(false);
    }

    /**
     * @param name The simple name of the input.
     * @return the named input.
     */
    protected Attribute getInput(String name)
    {
        // Always passes true for the second argument of getInput; validateDeclaredInputs relies on
        // an unknown name making this call throw.
        return _opDefn.getInput(name, true);
    }

    /**
     * @return the entity definition with which this operation is associated.
     */
    protected EntityDefinition getEntityDefinition()
    {
        return _opDefn.getEntityDefinition();
    }

    /**
     * @param validateRowLevelSecurityPostOperation Indicates whether or not {@link Entity#isReadable()} should be 
     * checked after the operation executes when the operation is a service that <code>Creates</code> or 
     * <code>Updates</code> an entity. If <code>false</code>, this validation check will be skipped. The default
     * is <code>true</code>.
     */
    public void setValidateRowLevelSecurityDuringPostOperation(boolean validateRowLevelSecurityPostOperation)
    {
        _validateRowLevelSecurityDuringPostOperation = validateRowLevelSecurityPostOperation;
    }
    
    /**
     * @throws ValidationException if the operation being executed is not enabled.
     */
    protected void validateEnabled() throws ValidationException
    {
        if (!getDefinition().isEnabled())
        {
            throw new ValidationException(getDefinition().getIdentifier() + " is disabled!");
        }
    }

    /**
     * Validate read access.
     * 
     * @throws AuthorizationException if the operation does not have read access.
     */
    protected void validateRead() throws AuthorizationException
    {
        EntityPermission perm = EntitySecurityManager.getPermission(getEntityDefinition());
        if (!perm.canRead())
        {
            StringBuffer msg = new StringBuffer();
            // The role list is only added to the message when the user has at least one role;
            // otherwise the shorter form of the same message is used.
            List<Identifier> roleIds = Context.currentContext().getUser().getRoleIds();
            if (roleIds != null && !roleIds.isEmpty()) 
            {
                msg.append(CoreMessages.READ_PERMISSION_NOT_GRANTED_FOR_X.args(getEntityDefinition().
                    getSimpleClassName(), roleIds).translate());
            }
            else 
            {
                msg.append(CoreMessages.READ_PERMISSION_NOT_GRANTED_FOR_X.args(getEntityDefinition().
                    getSimpleClassName()).translate());
            }
            throw new AuthorizationException(msg);
        }
    }

    /**
     * Validate the specified entity using the specified raw input data.
     * 
     * @param entity The entity to be validated.
     * @param version the raw entity version to be validated (if applicable, may be <code>null</code>).
     * @param inputMap An untyped map of input values to apply.
     * @throws ValidationException if a problem with the input data is discovered.
     */
    protected void validateInput(Object entity, Object version, Map<?,Object> inputMap) throws ValidationException
    {
        // Keys may be Strings or Attributes; see createNamedValues for how mixed keys are
        // normalized.
        validateInput(entity, version, createNamedValues(inputMap));
    }

    /**
     * Validate the specified entity using the specified raw input data.
     * 
     * @param entity The entity to be validated.
     * @param version the raw entity version to be validated (if applicable, may be <code>null</code>).
     * @param values The input values to apply. 
     * @throws ValidationException if a problem with the input data is discovered.
     * @throws OptimisticLockException if the specified version doesn't match the current version.
     */
    protected void validateInput(Object entity, Object version, HasNamedValues values) throws ValidationException, OptimisticLockException
    {
        // The version is checked before any input, so a stale version fails with
        // OptimisticLockException even when the inputs themselves are invalid.
        validateCurrentVersion(entity, version);
        validateInput(entity, values);
    }

    /**
     * Validate the specified entity using the specified raw input data.
     * 
     * @param entity The entity to be validated.
     * @param values The input values to apply. 
     * @throws ValidationException if a problem with the input data is discovered.
     */
    protected void validateInput(Object entity, HasNamedValues values) throws ValidationException
    {
        // The cast happens before the null check; a null entity casts to null and is validated
        // through the static Entity.validate path.
        Entity ent = (Entity)entity;
        if (entity != null) 
        {
            validatePrecondition(ent);
        }
        
        // Undeclared names are rejected first and stop validation before any per-input errors are
        // collected.
        validateDeclaredInputs(values);
        
        StringBuffer error = new StringBuffer();

        Set<String> namesProvided = values.nameSet();
        // This is a copy, so removing names while iterating the declared inputs leaves
        // namesProvided intact. Insertion order keeps the later error messages in the caller's
        // order.
        Set<String> remainingNamesToValidate = new LinkedHashSet<>(values.nameSet());
        
        for (Attribute input : getDefinition().getInputsInOrder(true))
        {
            String name = input.getName();
            try
            {
                if (!namesProvided.contains(name))
                {
                    // A missing input is tolerated only for update services. It may be left out
                    // when it is optional, or, when partial updates are allowed, for any method
                    // except PUT; PUT must always carry every required input.
                    if (_opDefn instanceof ServiceDefinition && ((ServiceDefinition)_opDefn).isUpdate() 
                            && ( !input.isRequired() 
                               || ( (((ServiceDefinition) _opDefn).allowPartialUpdates()) && (getMethod() != RequestMethod.PUT)) ) )
                    {
                        // Updates may omit optional inputs, and partial updates (other than PUT) may omit any input
                        continue;
                    } else {
                        throw new ValidationException(CoreMessages.REQUIRED_VALUE_MISSING_FOR_X.args(input.getName()));
                    }
                }

                Object value = values.getValue(name);
                // Names left in this set after the loop are the values that are not declared
                // inputs of the operation.
                remainingNamesToValidate.remove(name);
                
                validateInput(ent, input, value);
            }
            catch (ValidationException e)
            {
                // Validation errors are accumulated one per line, so the caller sees every bad
                // input at once instead of only the first.
                if (error.length() > 0)
                {
                    error.append("\n");
                }
                error.append(e.getLocalizedMessage());
            }
            catch (BaseException e)
            {
                // This really shouldn't happen, but it's possible...
                throw new BaseRuntimeException(e);
            }
        }
        
        // handle provided values that aren't declared inputs but are entity attributes
        for (String name : remainingNamesToValidate)
        {
            // Extra values are validated only if the entity declares them as attributes; anything
            // else has already passed validateDeclaredInputs and is not checked here.
            if (getEntityDefinition().declaresAttribute(name))
            {
                try {
                    validateInput(ent, getEntityDefinition().getAttribute(name), values.getValue(name));
                }
                catch (ValidationException e)
                {
                    if (error.length() > 0)
                    {
                        error.append("\n");
                    }
                    error.append(e.getLocalizedMessage());
                }
            }
        }

        if (error.length() > 0)
        {
            // A single exception carries every collected message, separated by newlines.
            throw new ValidationException(error.toString());
        }
    }

    public boolean isWebServiceDirective(String name ) {
        // Directive names are never treated as inputs; validateDeclaredInputs skips them.
        if (WebServiceRequestDirective.s_directives.contains(name)) {
            return true;
        }
        return false;
    }

    /**
     * Validate that all of the values specified have corresponding input definitions.
     * 
     * @param values The input values to apply.
     * @throws ValidationException if there are any values passed that are not declared to be allowed.
     */
    protected void validateDeclaredInputs(HasNamedValues values) throws ValidationException
    {
        UndeclaredInputs behavior = getDefinition().getUndeclaredInputs();
        // Both IGNORE modes accept any name, so no undeclared-input error is raised for them.
        if (behavior == UndeclaredInputs.IGNORE || behavior == UndeclaredInputs.PROCESS_IGNORE)
        {
            return;
        }
        StringBuffer unrecognizedInputs = new StringBuffer();
        EntityDefinition entityDefn = getEntityDefinition();
        for (String name : values.nameSet())
        {
            boolean recognized = true;
            if (isWebServiceDirective(name)) continue; // no need to check directives

            try
            {
                boolean permissableAttribute = false;
                // with input expressions enabled, searchable entity attributes are also accepted
                if (_opDefn.isInputExpressionEnabled())
                {
                    try
                    {
                        // Any failure in the lookup, including an unknown attribute, just leaves
                        // permissableAttribute false.
                        Attribute attr = entityDefn.getAttribute(name);
                        permissableAttribute = attr.isSearchable();
                    }
                    catch (Throwable t) 
                    {
                        // we don't really care
                    }
                }
                if ( permissableAttribute ) continue; 
                // Called only for its exception: a name the definition does not declare makes this
                // throw, and the catch below decides whether that name counts as recognized.
                getInput(name); 
            }
            catch (Throwable t)
            {
                // Under PROCESS_THROW, a name that is not an operation input is still accepted if
                // the entity declares it as an attribute; under every other mode it is rejected.
                if (behavior == UndeclaredInputs.PROCESS_THROW)
                {
                    recognized = entityDefn.declaresAttribute(name);
                }
                else 
                {
                    recognized = false;
                }
            }
            
            if (!recognized )
            {
                if (unrecognizedInputs.length() > 0)
                {
                    unrecognizedInputs.append(", ");
                }
                unrecognizedInputs.append(name);
            }
        }
        
        if (unrecognizedInputs.length() > 0)
        {
            // Lists all offending names, comma separated, in the order the value source returns
            // them.
            throw new ValidationException("Unrecognized input(s) provided: " + unrecognizedInputs);
        }
    }

    /**
     * @param entity The entity to validate.
     * @throws ValidationException if the specified entity does not satisfy the operation's
     * precondition.
     */
    protected void validatePrecondition(Entity entity) throws ValidationException
    {
        Expression precondition = getPrecondition();
        // A null precondition means the operation has none and every entity passes.
        if (precondition != null && !precondition.matches(entity))
        {
            throw new ValidationException(entity.getTypeName() + " (" + entity + ") does not pass the "
                + "specified precondition required by " + this + ": " + precondition);
        }
    }
    
    /**
     * @param entity The entity to validate.
     * @throws ValidationException if the specified entity does not satisfy the operation's
     * postcondition, or if it does not pass the read permission targeted by this operation.
     */
    protected void validatePostcondition(Object entity) throws ValidationException
    {
        Entity ent = (Entity)entity;
        
        if (_opDefn instanceof ActionDefinition)
        {
            Collection<StateDefinition> transitionsTo = ((ActionDefinition)_opDefn).getTransitionsToStates();
            // The postcondition can only be checked when the action leads to exactly one state.
            // With several possible target states there is no single expression to test, so only a
            // warning is logged. With none, nothing happens.
            if (transitionsTo.size() == 1)
            {
                StateDefinition toState = transitionsTo.iterator().next();
                Expression postcondition = toState.getExpression();
                if (postcondition != null && !ent.matches(postcondition))
                {
                    // This is thrown as a runtime exception, not a ValidationException, so it is
                    // not reported like an input error.
                    throw new BaseRuntimeException(ent.getTypeName() + " (" + entity + ") " +
                        "does not pass the postcondition specified by the " + toState + " state: " + postcondition);
                }
            }
            else if (transitionsTo.size() > 1)
            {
                s_log.warn("Unable to validate post-conditions since more than one transition-to " +
                    "state via " + _opDefn + " was found: " + transitionsTo);
            }
        }

        boolean validateRowLevelSecurity = _validateRowLevelSecurityDuringPostOperation;
        // For service definitions the flag is recomputed from the service type: only creates and
        // updates are checked, whatever the default. For other definitions the flag is used as
        // set.
        if (_validateRowLevelSecurityDuringPostOperation && _opDefn instanceof ServiceDefinition) {
            ServiceDefinition svc = (ServiceDefinition)_opDefn;
            if (svc.isCreate() || svc.isUpdate()) {
                validateRowLevelSecurity = true;
            } else {
                validateRowLevelSecurity = false;
            }
        }

        if (validateRowLevelSecurity && !ent.isReadable())
        {
            // The message depends on whether the service was a create; every other case, including
            // non-service operations, uses the update message.
            if (_opDefn instanceof ServiceDefinition && ((ServiceDefinition)_opDefn).isCreate())
            {
                throw new ValidationException(CoreMessages.ENTITY_CREATED_DOES_NOT_PASS_ROW_LEVEL_SECURITY);
            }
            else
            {
                throw new ValidationException(CoreMessages.ENTITY_UPDATED_DOES_NOT_PASS_ROW_LEVEL_SECURITY);
            }
        }
    }
    
    /**
     * Validate that the specified value is acceptable for the specified input attribute.
     * 
     * @param entity The entity to validate.
     * @param input The input to be validated.
     * @param value The value for the specified input.
     * @throws ValidationException if a problem with the input data is discovered.
     */
    protected void validateInput(Entity entity, Attribute input, Object value) throws ValidationException 
    {
        // Derived inputs must be resolved before this point; reaching here with one throws a
        // runtime exception rather than a ValidationException.
        if (input.isDerived())
        {
            throw new BaseRuntimeException("Derived inputs should all have been resolved by now!");
        }

        if (entity == null)
        {
            Entity.validate(null, input, value);
        }
        else
        {
            entity.validate(input, value);
        }
    }

    /**
     * Validate that the specified input values are acceptable with the current entity version.
     * 
     * @param entity The entity to be modified.
     * @param version The specified version (if applicable, may be <code>null</code>).
     * @throws ValidationException if a problem with the input data is discovered.
     * @throws OptimisticLockException if the specified version doesn't match the current version.
     */
    protected void validateCurrentVersion(Object entity, Object version) throws ValidationException, OptimisticLockException
    {
        // When the definition does not include a version, any supplied version is ignored.
        if (!getDefinition().includesVersion())
        {
            return;
        }
        
        // A missing version fails only when the definition requires one; otherwise the lock check
        // is skipped.
        if (version == null)
        {
            if (getDefinition().requiresVersion())
            {
                throw new ValidationException("Version identifier not specified");
            }
            
            return;
        }
        
        // A Date version is compared by its time in milliseconds
        if (version instanceof Date)
        {
            // Converts the Date to its millisecond count, so 1000 ms past the epoch is compared as
            // the number 1000.
            version = ((Date)version).getTime();
        }

        String providedVersionString = null;

        if (version instanceof Date)
        {
            version = "" + ((Date)version).getTime();
        }
        else
        {
            providedVersionString = StringUtil.toString(version, true, true, false, false);
        }

        // Both sides go through the same StringUtil.toString options, so values of different types
        // that render to the same text compare as equal.
        String currentVersion = StringUtil.toString(((Entity)entity).getVersion(true), true, true, false, false);
        if (!ObjectUtil.equals(providedVersionString, currentVersion))
        {
            s_log.error("Specified version = " + providedVersionString + "; expected version = " + currentVersion);
            // The mismatch is logged with both values before the exception is thrown, because the
            // exception itself carries only the entity definition.
            throw new OptimisticLockException(getEntityDefinition());
        }
    }
    
    /**
     * Take a snapshot of the current state of the specified entity.
     * 
     * @param entity The entity that's about to be updated (must not be
     * <code>null</code).
     */
    protected void takeSnapshot(Object entity)
    {
        ((Entity)entity).takeSnapshot();
    }
    
    /**
     * Returns true for attributes that are set by the system (creation and modification dates,
     * modifier and version) rather than by caller input.
     */
    protected boolean isSystemManaged(Attribute input)
    {
        switch (input.getRole())
        {
        case CREATION_DATE:
        case MODIFICATION_DATE:
        case MODIFIED_BY: 
        case VERSION_IDENTIFIER:
            return true;
        default:
            return false;
        }
    }

    /**
     * @return the identifier for this entity operation (i.e. the identifier of the operation
     * definition encapsulated by this object).
     */
    @Override
    public Identifier getIdentifier()
    {
        return _id;
    }

    /**
     * Do a <code>SaveOrUpdate</code> on the specified entity (unless this operation has been
     * marked as transient).
     * 
     * @param entity The entity to be persisted.
     * @throws PersistenceException if anything goes wrong with creating or updating the instance.
     */
    protected void saveOrUpdate(Object entity) throws PersistenceException
    {
        // Transient operations skip persistence entirely; commit() also respects this flag.
        if (!_transient)
        {
            PersistenceSession.currentSession().saveOrUpdate((Entity)entity);
        }
    }

    /**
     * Set whether or not this operation should be transient. Transient operations aren't committed or
     * otherwise saved to the database directly.
     * 
     * @param tranzient <code>true</code> to indicate that the operation should be transient;
     * <code>false</code> otherwise.
     */
    public void setTransient(boolean tranzient)
    {
        _transient = tranzient;
    }
    
    /**
     * @return whether or not this operation is transient (defaults to <code>false</code>).
     */
    public boolean isTransient()
    {
        return _transient;
    }

    /**
     * Commit.
     * 
     * @throws PersistenceException if anything goes wrong with committing.
     */
    protected void commit() throws PersistenceException
    {
        if (!_transient)
        {
            // Commits the whole current persistence session, not only the entities this operation
            // touched.
            PersistenceSession.currentSession().commit();
        }
    }
    
    /**
     * Adapt the specifies map of values to an untyped, named value source.
     * 
     * @param values The map of values to wrap. 
     * @return a wrapper around the specified values.
     */
    protected static HasNamedValues createNamedValues(Map<?,Object> values)
    {
        if (values == null)
        {
            throw new NullPointerException("values cannot be null!");
        }
        
        // Checks the key types first; an empty map counts as all-String keys.
        boolean stringKeys = true;
        for (Object key : values.keySet())
        {
            if (!(key instanceof String))
            {
                stringKeys = false;
                break;
            }
        }
        
        if (stringKeys)
        {
            // If we've really got nothing but strings, we can just use the map directly...
            @SuppressWarnings("unchecked")
            Map<String,Object> valuesMap = (Map<String,Object>)values;
            // The caller's map is wrapped rather than copied, so later changes to it are seen
            // through the adapter.
            return new MapAdapter(valuesMap);
        }

        // OK, we've got non-strings somewhere, so we can't just turn this into a MapAdapter
        // directly, instead we'll have to create another map with excatly as many elements
        // as the original, but where all the keys are nothing but strings.
        Map<String,Object> valuesByName = new HashMap<String,Object>();
        for (Object key : values.keySet())
        {
            String name = null;
            if (key instanceof String)
            {
                name = (String)key;
            }
            else if (key instanceof Attribute)
            {
                name = ((Attribute)key).getName();
            }
            else
            {
                // Only String and Attribute keys are accepted. Two keys that resolve to the same
                // name keep whichever value is put last.
                throw new IllegalArgumentException("values keys may only be Strings or Attributes (found a " + key.getClass() + ")");
            }
            
            valuesByName.put(name, values.get(key));
        }
        
        return new MapAdapter(valuesByName);
    }
    
    /**
     * Repackage the specified values, if necessary, as a {@link MapAdapter}.
     * 
     * @param values The set of values to potentially wrap.
     * @return the values wrapped as a {@link MapAdapter}, if necessary.
     */
    protected static HasNamedValues repackageValues(HasNamedValues values)
    {
        // These types already act as named value sources and are returned as they are; anything
        // else is copied into a new map.
        if ((values instanceof MapAdapter) 
            || (values instanceof XMLDocument) 
            || (values instanceof Element))
        {
            return values;
        }
        
        Map<String,Object> valuesMap = new HashMap<String,Object>();
        
        // If it's none of the supported types, we'll just rewrap 
        for (String name : values.nameSet())
        {
            valuesMap.put(name, values.getValue(name));
        }
        
        return new MapAdapter(valuesMap);
    }
    
    /**
     * @param collection A collection of values.
     * @return the values as a set (wrapped, if necessary).
     */
    protected static <E> Set<E> toSet(Collection<E> collection)
    {
        // Returns null for a null collection. A Set is returned as the same instance, not a copy;
        // any other collection is copied into an insertion-ordered set, which drops duplicates.
        Set<E> set = null;
        if (collection != null)
        {
            if (collection instanceof Set<?>)
            {
                set = (Set<E>)collection;
            }
            else
            {
                set = new LinkedHashSet<E>(collection);
            }
        }
        
        return set;
    }
    
    /**
     * @param input The input for which a corresponding Java parameter type is required.
     * @return the Java type for the specified Java value.
     */
    protected static Class<?> getMethodType(Attribute input)
    {
        // A collection input with an element type always maps to Collection, even when it is
        // required.
        if (input.isCollection() && input.getElementType() != null)
        {
            return Collection.class;
        }
        
        // Only required inputs map to primitive types, because an optional input must be able to
        // hold null.
        if (input.isRequired()) 
        {
            String className = input.getType().getClassName();
            if (className.equals(Boolean.class.getName()))
            {
                return boolean.class;
            }
            else if (className.equals(Double.class.getName()))
            {
                return double.class;
            }
            else if (className.equals(Float.class.getName()))
            {
                return float.class;
            }
            else if (className.equals(Integer.class.getName()))
            {
                return int.class;
            }
            else if (className.equals(Long.class.getName()))
            {
                return long.class;
            }
        }
        
        return input.getType().getJavaClass();
    }

    /**
     * @param name The name of the input (used only if an exception is thrown).
     * @param paramType The type of the corresponding parameter. 
     * @param value The value to be converted to the paramter type.
     * @throws ValidationException if a problem arises with the conversion.
     */
    protected static Object toMethodValue(String name, Class<?> paramType, Object value) throws ValidationException
    {
        if (value == null)
        {
            // A null value is rejected only for primitive parameters, which cannot hold null.
            if (paramType.isPrimitive())
            {
                throw new ValidationException(AppMessages.YOU_MUST_SUPPLY_A_VALUE_FOR_X.args(name));
            }
            return null;
        }
        
        // We may have a currency value that needs to be unwrapped...
        if (value instanceof CurrencyValue)
        {
            if (paramType == BigDecimal.class)
            {
                // Built from the double's decimal string form rather than its binary
                // floating-point expansion.
                value = BigDecimal.valueOf(((CurrencyValue)value).doubleValue());
            }
        }
        else if (paramType == Set.class)
        {
            // If it's a set and the value is a collection other than a set, then turn it into
            // a set.
            if (value instanceof Collection<?> && !(value instanceof Set<?>))
            {
                @SuppressWarnings("unchecked")
                Collection<Object> collection = (Collection<Object>)value;
                value = new LinkedHashSet<Object>(collection);
            }
        }
        else if (paramType == List.class)
        {
            // Do the same with lists, just in case...
            if (value instanceof Collection<?> && !(value instanceof List<?>))
            {
                @SuppressWarnings("unchecked")
                Collection<Object> collection = (Collection<Object>)value;
                value = new ArrayList<Object>(collection);
            }
        }
        
        // Class.isAssignableFrom is false between a primitive and its wrapper, for example int and
        // Integer, hence the extra check below.
        boolean rightType = paramType.isAssignableFrom(value.getClass());
        
        // Primitive parameter types also accept their matching wrapper values.
        if (!rightType && paramType.isPrimitive())
        {
            if (paramType == boolean.class && value instanceof Boolean
                || paramType == double.class && value instanceof Double
                || paramType == float.class && value instanceof Float
                || paramType == int.class && value instanceof Integer
                || paramType == long.class && value instanceof Long
                )
            {
                rightType = true;
            }
        }
        
        if (!rightType)
        {
            // A type mismatch is a runtime exception, not a ValidationException, so it does not go
            // into the caller's collected input errors.
            throw new BaseRuntimeException("Value provided for \"" + name + "\" (" + value.getClass().getName() + 
                ") is not compatible with " + paramType.getName() + "!");
        }

        return value;
    }
    
    /**
     * @param request The servlet request with the parameters.
     * @param parameters A map of parameter values.
     * @return A map of input values.
     * @throws BaseException If there's an error parsing the inputs.
     */
    public Map<String, Object> extractInputs(HttpServletRequest request, Map<String, String> parameters, String body,
        String relativeURI) 
        throws BaseException
    {
        Map<String, Object> inputs = new HashMap<String, Object>();
        
        if (body != null)
        {
            // The body is read first, so the parameters put afterwards win on duplicate names.
            inputs.putAll(extractInputsFromBody(body));
        }
        
        // Even if the body is non-null, parameters override values specified in the body.
        inputs.putAll(extractInputsFromParameters(parameters));
        
        // Multipart form fields are put last and override both the body and the query parameters.
        if (ServletFileUpload.isMultipartContent(request)) 
        {
            PageServlet servlet = (PageServlet)WebAppContext.currentWebAppContext().getServlet();
            List<FileItem> items = null;
            try
            {
                items = servlet.parseMultipartRequest(request);
            }
            catch (Throwable e)
            {
                throw new BaseException("Unable to parse multi-part payload.", e);
            }
            
            // The file list is replaced on every multipart request, so getFiles() returns only the
            // files from the latest one.
            _files = new ArrayList<IFile>();

            EntityDefinition entityDefn = getEntityDefinition();
            OperationDefinition opDefn = getDefinition();
            boolean custom = (opDefn instanceof ServiceDefinition) && ((ServiceDefinition)opDefn).isCustom();
            Entity parentEntity = null;
            // Only a non-custom UPDATE service that targets exactly one entity supplies a parent
            // entity for value conversion; otherwise it stays null.
            if (opDefn instanceof ServiceDefinition &&
                ((ServiceDefinition)opDefn).getType() == ServiceType.UPDATE &&
                !custom &&
                getTargetedEntities().size() == 1)
            {
                parentEntity = (Entity)getTargetedEntities().get(0);
            }

            for (FileItem item : items)
            {
                if (item.isFormField())
                {
                    String name = item.getFieldName();
                    
                    if (isDirective(name))
                    {
                        continue;
                    }
                    
                    Attribute attribute = null;
                    // Operation inputs take precedence over entity attributes that have the same
                    // name. A field that matches neither is kept as its raw string.
                    if (opDefn.declaresInput(name))
                    {
                        attribute = opDefn.getInput(name, true);
                    }
                    else if (entityDefn.declaresAttribute(name))
                    {
                        attribute = entityDefn.getAttribute(name);
                    }
                    
                    String stringValue = item.getString();
                    Object value = stringValue;
                    if (attribute != null)
                    {
                        value = toValue(parentEntity, attribute, stringValue);
                    }

                    inputs.put(name, value);
                }
                else
                {
                    _files.add(new ApacheCommonsFile(item));
                }
            }
        }

        return inputs;
    }
    
    /**
     * @param body The body of the request.
     * @return A map of input values.
     * @throws BaseException If there's an error parsing the inputs.
     */
    protected Map<String, Object> extractInputsFromBody(String body)
        throws BaseException
    {
        Map<String, Object> valueMap = new HashMap<String, Object>();
        // An empty or whitespace-only body yields an empty map and skips parsing.
        if (body != null && body.trim().length() > 0)
        {
            EntityDefinition entityDefn = getEntityDefinition();
            OperationDefinition opDefn = getDefinition();
            Entity parentEntity = getParentEntity();
    
            // Go get the object values that are found inside the payload
            HasNamedValues namedValues = getContext().parse(body);
            for (String name : namedValues.nameSet())
            {
                Attribute attribute = null;
                if (opDefn.declaresInput(name))
                {
                    attribute = opDefn.getInput(name, true);
                }
                else if (entityDefn.declaresAttribute(name))
                {
                    attribute = entityDefn.getAttribute(name);
                }
    
                Object value = namedValues.getValue(name);
                if (attribute != null)
                {
                    value = toValue(parentEntity, attribute, value);
                }
                
                valueMap.put(name, value);
            }

            // For a PUT or a create service, explicitly set all missing optional inputs to null
            if ((getMethod() == RequestMethod.PUT) || (_opDefn instanceof ServiceDefinition && ((ServiceDefinition)_opDefn).isCreate()))
            {
                List<Attribute> inputs = getDefinition().getInputsInOrder(true);
                int numInputs = inputs.size();
                Set<String> providedInputs = namedValues.nameSet();
                for (int i = 0; i < numInputs; i++)
                {
                    Attribute att = inputs.get(i);
                    if (!att.isRequired())
                    {
                        String name = att.getName();
                        if (!providedInputs.contains(name))
                        {
                            valueMap.put(name, null);
                        }
                    }
                }
            }
        }

        return valueMap;
    }
    
    protected Collection<IFile> getFiles()
    {
        // Null until a multipart request has been handled by extractInputs.
        return _files;
    }
    
    protected Entity getParentEntity()
        throws BaseException
    {
        OperationDefinition opDefn = getDefinition();
        boolean custom = (opDefn instanceof ServiceDefinition) && ((ServiceDefinition)opDefn).isCustom();
        if (opDefn instanceof ServiceDefinition &&
            ((ServiceDefinition)opDefn).getType() == ServiceType.UPDATE &&
            !custom &&
            getTargetedEntities().size() == 1)
        {
            return (Entity)getTargetedEntities().get(0);
        }

        return null;
    }
    
    protected Map<String, Object> extractInputsFromParameters(Map<String, String> parameters)
        throws BaseException
    {
        Map<String, Object> inputs = new HashMap<String, Object>();
        
        // An empty map skips the parent-entity lookup, which would otherwise query the context for
        // targeted entities.
        if (!parameters.isEmpty())
        {
            EntityDefinition entityDefn = getEntityDefinition();
            
            OperationDefinition opDefn = getDefinition();
            boolean custom = (opDefn instanceof ServiceDefinition) && ((ServiceDefinition)opDefn).isCustom();
            Entity parentEntity = null;
            if (opDefn instanceof ServiceDefinition &&
                ((ServiceDefinition)opDefn).getType() == ServiceType.UPDATE &&
                !custom &&
                getTargetedEntities().size() == 1)
            {
                parentEntity = (Entity)getTargetedEntities().get(0);
            }

            for (String name : parameters.keySet())
            {
                if (isDirective(name))
                {
                    continue;
                }

                Attribute attribute = null;
                if (opDefn.declaresInput(name))
                {
                    attribute = opDefn.getInput(name, true);
                }
                else if (entityDefn.declaresAttribute(name))
                {
                    attribute = entityDefn.getAttribute(name);
                }
                
                String stringValue = parameters.get(name);
                Object value = stringValue;
                if (attribute != null)
                {
                    value = toValue(parentEntity, attribute, stringValue);
                }

                inputs.put(name, value);
            }
        }
        
        return inputs;
    }
    
    protected RequestMethod getMethod() throws BaseException
    {
        return getContext().getMethod();
    }

    protected MediaType getContentType()
    {
        return getContext().getContentType();
    }
    
    protected Object toValue(Entity parentEntity, Attribute attribute, Object value)
        throws BaseException
    {
        return getContext().toValue(parentEntity, attribute, value);
    }
    
    protected boolean isDirective(String name)
    {
        return getContext().isDirective(name);
    }
    
    protected List<Entity> getTargetedEntities() throws BaseException
    {
        return getContext().getTargetedEntities();
    }
    
    public void setContext(ExecutionContext context)
    {
        _context = context;
    }
    
    protected ExecutionContext getContext()
    {
        if (_context == null)
        {
            // The default context is built from the subclass's default method and then kept for
            // all later calls.
            _context = new BasicExecutionContext(getDefaultMethod());
        }
        
        return _context;
    }
    
    protected List<SpecifiedMediaType> getActualRequestedMediaTypes()
    {
        return getContext().getRequestedMediaTypes();
    }

    
    /**
     * To obtain the list during any operation (most commonly outside of a render)
     * @return the requested media types, excluding unknown ones.
     */
    protected List<MediaType> getRequestedMediaTypes()
    {
        List<MediaType> mediaTypes = new ArrayList<MediaType>();
        
        for (SpecifiedMediaType smt : getActualRequestedMediaTypes())
        {
            // Media types the server does not recognize are dropped; see
            // getActualRequestedMediaTypes for the full list.
            if (smt.getMediaType() != MediaType.UNKNOWN)
            {
                mediaTypes.add(smt.getMediaType());
            }
        }
        
        return mediaTypes;
    }
    
    public abstract OperationForm createForm(EntityDefinition entityDefn, OperationDefinition opDefn, Entity entity, String relativeURI, MediaType mediaType);
    
    protected abstract RequestMethod getDefaultMethod();

    @Override
    public String toString()
    {
        // Throws NullPointerException if the operation has not been initialized.
        return _opDefn.getName();
    }
}
