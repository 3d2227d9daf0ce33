package com.ibm.tenx.db.svc;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.security.EntityPermission;
import com.ibm.tenx.app.security.EntitySecurityManager;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.exception.AuthorizationException;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.http.RequestMethod;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.ServiceDefinition;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base for update services; update resolves a public method by reflection from the service
 * definition and calls it with ordered arguments.
 */
public abstract class UpdateService<E> extends EntityService {

	protected UpdateService(ServiceDefinition svcDefn) {
		super(svcDefn);
		// Only definitions marked as updates may back this service; anything else fails at
		// construction.
		if (!svcDefn.isUpdate()) {
			throw new BaseRuntimeException();
		}
	}

	/**
	 * Update requires read permission first, then update permission on the entity definition.
	 */
	protected void validateAuthorized() throws AuthorizationException {
		validateRead();

		EntityPermission perm = EntitySecurityManager.getPermission(getEntityDefinition());
		if (!perm.canUpdate()) {
			StringBuffer msg = new StringBuffer();

			// The message lists the user's roles when there are any, so a denial shows which roles
			// were considered.
			List<Identifier> roleIds = Context.currentContext().getUser().getRoleIds();
			if ((roleIds != null) && !roleIds.isEmpty()) {
				msg.append(CoreMessages.UPDATE_PERMISSION_NOT_GRANTED_FOR_X_WITH_ROLES_BEING_CONSIDERED_Y.args(getEntityDefinition().getSimpleClassName(), roleIds).translate());
			}
			else {
				msg.append(CoreMessages.UPDATE_PERMISSION_NOT_GRANTED_FOR_X.args(getEntityDefinition().getSimpleClassName()).translate());
			}

			throw new AuthorizationException(msg);
		}
	}

	@Override
	protected void validatePrecondition(Entity entity) throws ValidationException {
		super.validatePrecondition(entity);
		entity.validateUpdate();
	}

	public Object update(E entity, Object version, Map<?, Object> values, boolean commit) throws BaseException {
		return update(entity, version, createNamedValues(values), commit);
	}

	/**
	 * Reflective dispatch: the target method must be public on the concrete class with signature
	 * (entity class, [Object version], one type per declared input in order, boolean commit).
	 */
	public Object update(E entity, Object version, HasNamedValues values, boolean commit) throws BaseException {
		values = repackageValues(values);

		validateDeclaredInputs(values);

		String methodName = getDefinition().getMethodName();
		List<Attribute> inputs = getDefinition().getInputsInOrder(true);
		int numInputs = inputs.size();
		// Two fixed slots: the entity and the trailing commit flag; e.g. 3 inputs with a version
		// gives 6 parameters.
		int numParamTypes = numInputs + 2;
		boolean includeVersion = getDefinition().includesVersion();

		if (includeVersion) {
			numParamTypes++;
		}

		int index = 0;
		Class<?>[] parameterTypes = new Class[numParamTypes];

		// The exact entity Java class is used, so the target method's first parameter must declare
		// that class, not a supertype.
		parameterTypes[index] = ((Entity) entity).getDefinition().getJavaClass();
		index++;

		if (includeVersion) {
			parameterTypes[index] = Object.class;
			index++;
		}

		Method method = null;

		for (int i = 0; i < numInputs; i++) {
			parameterTypes[index] = getMethodType(inputs.get(i));
			index++;
		}

		// After the loop index points at the last slot, which is always the commit flag.
		parameterTypes[index] = boolean.class;

		try {
			method = getClass().getMethod(methodName, parameterTypes);
		}

		catch (SecurityException e) {
			throw new BaseRuntimeException(e);
		}

		catch (NoSuchMethodException e) {
			throw new BaseRuntimeException(e);
		}

		// Arguments are filled in the same order as parameterTypes so that index lines up with
		// each slot's type.
		index = 0;

		Object[] args = new Object[numParamTypes];
		args[index] = entity;
		index++;

		if (includeVersion) {
			args[index] = version;
			index++;
		}

		Set<String> namesProvided = values.nameSet();

		for (int i = 0; i < numInputs; i++) {
			String name = inputs.get(i).getName();
			Object value = null;

			// the value is provided in the request OR
			// client is calling via PUT, so all inputs must be provided
			// nameset has all the input names that were provided in the request,
			// if the name is not part of that set and the client is not calling
			// via PUT, we'll default to the value that the entity already has
			if (namesProvided.contains(name) || getMethod() == RequestMethod.PUT) {
				// make sure the user provided the name, otherwise we'll have a null value
				// if we have a null value, we'll want to confirm that we're not receiving
				// it because it is a required value that was not provided on the request
				// if that's the case then we'll return an error back to the request
				if (inputs.get(i).isRequired() && !namesProvided.contains(name) && getMethod() == RequestMethod.PUT) {
					throw new ValidationException(AppMessages.YOU_MUST_SUPPLY_A_VALUE_FOR_X.args(name));
				}
				else {
					value = values.getValue(name);
				}
			}
			else {
				value = ((Entity) entity).getValue(name);
			}

			// The value is converted to the parameter type resolved above for the same slot.
			Class<?> paramType = parameterTypes[index];
			args[index] = toMethodValue(name, paramType, value);
			index++;
		}

		args[index] = commit;

		try {
			return method.invoke(this, args);
		}

		catch (IllegalArgumentException e) {
			throw new BaseRuntimeException(getErrorDescription(method, args), e);
		}

		catch (IllegalAccessException e) {
			throw new BaseRuntimeException(getErrorDescription(method, args), e);
		}

		catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof BaseException) {
				throw (BaseException) cause;
			}
			else if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			else {
				// wrap any other cause in a BaseRuntimeException
				throw new BaseRuntimeException(cause);
			}
		}
	}

	/**
	 * Builds a diagnostic listing each argument with its runtime type, e.g. "5 (Integer), true
	 * (Boolean)".
	 */
	private static String getErrorDescription(Method m, Object[] args) {
		StringBuffer sb = new StringBuffer();
		sb.append("An error occurred invoking " + m + " using ");

		if (args == null) {
			sb.append("null");
		}
		else {
			for (Object arg : args) {
				// The separator is skipped by identity with the first element, so a later argument
				// that is the same object as args[0] also gets no separator.
				if (arg != args[0]) {
					sb.append(", ");
				}
				sb.append(arg);
				if (arg != null) {
					sb.append(" (");
					sb.append(arg.getClass().getSimpleName());
					sb.append(")");
				}
			}
		}

		return sb.toString();
	}
}
