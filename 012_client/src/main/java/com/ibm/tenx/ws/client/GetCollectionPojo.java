package com.ibm.tenx.ws.client;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;

/**
 * Reads a collection whose element type is only known at runtime, so pojos are created by
 * reflection.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class GetCollectionPojo extends ReadRequest<Entity> {

	private Class<?> _desiredObjectClass;

	public GetCollectionPojo(String baseURL, Class<?> realObjectClass) {
		super(baseURL);
		_desiredObjectClass = realObjectClass;
	}

	@Override
	protected Entity newInstance() {
		try {
			return (Entity)_desiredObjectClass.newInstance();
		}
		catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		catch (InstantiationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns a new instance of the pojo type held by the given attribute,
	 * or a plain Entity if the attribute has no getter.
	 *
	 * @param attribute name of the attribute whose getter is inspected
	 * @return new pojo instance for the attribute
	 */
	@Override
	protected Entity newInstance(String attribute) {

		try {
			// Builds a bean getter name from the attribute: "items" gives "getItems". An empty
			// attribute throws StringIndexOutOfBoundsException.
			String getMethodName = "get" + Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1);
			Method method = _desiredObjectClass.getMethod(getMethodName);
			Class<?> returnType = method.getReturnType();
			if (Entity.class.isAssignableFrom(returnType)) {
				final Entity pojo = (Entity)returnType.newInstance();
				return pojo;
			}
			else {
				//do not recognize the formal type to actual type mapping 
				//so need to pull off the first generic type arg
				java.lang.reflect.Type type = method.getGenericReturnType();
				// Assumes a non-Entity return type is generic, for example List<Child>, and the
				// first type argument is a concrete Entity class; otherwise a ClassCastException
				// is thrown.
				ParameterizedType paramType = (ParameterizedType)type;
				Class<?> typeArgument = (Class<?>)paramType.getActualTypeArguments()[0];
				final Entity pojo = (Entity)typeArgument.newInstance();
				return pojo;
			}
		}
		catch (SecurityException e1) {

			throw new RuntimeException(e1);
		}

		catch (NoSuchMethodException e1) {

			// With no getter, a plain Entity is returned so parsing can go on.
			return new Entity();
		}
		catch (IllegalAccessException e) {

			throw new RuntimeException(e);
		}
		catch (InstantiationException e) {

			throw new RuntimeException(e);
		}
	}
}
