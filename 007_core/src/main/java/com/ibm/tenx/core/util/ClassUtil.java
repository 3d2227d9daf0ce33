package com.ibm.tenx.core.util;

import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.exception.BaseException;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for class names and creating instances by name.
 */
public class ClassUtil {

    /**
     * Keys are fully qualified wrapper names, so "java.lang.Integer" matches but "Integer" does
     * not.
     */
    private static final Map<String, String> PRIMITIVES_BY_WRAPPER = new HashMap<String, String>();

    static {
        PRIMITIVES_BY_WRAPPER.put(Boolean.class.getName(), "boolean");
        PRIMITIVES_BY_WRAPPER.put(Byte.class.getName(), "byte");
        PRIMITIVES_BY_WRAPPER.put(Character.class.getName(), "char");
        PRIMITIVES_BY_WRAPPER.put(Short.class.getName(), "short");
        PRIMITIVES_BY_WRAPPER.put(Integer.class.getName(), "int");
        PRIMITIVES_BY_WRAPPER.put(Long.class.getName(), "long");
        PRIMITIVES_BY_WRAPPER.put(Float.class.getName(), "float");
        PRIMITIVES_BY_WRAPPER.put(Double.class.getName(), "double");
    }

    private ClassUtil() {
    }

    /**
     * Returns the class name without its package ("a.b.Order" gives "Order"); null stays null.
     */
    public static String getSimpleName(String className) {
        return getSimpleName(className, false);
    }

    /**
     * Returns the class name without its package.
     * 
     * @param returnPrimitiveIfApplicable if true, a primitive wrapper class gives its primitive
     *          type ("java.lang.Integer" gives "int")
     */
    public static String getSimpleName(String className, boolean returnPrimitiveIfApplicable) {
        if (className == null) {
            return null;
        }
        if (returnPrimitiveIfApplicable && PRIMITIVES_BY_WRAPPER.containsKey(className)) {
            return PRIMITIVES_BY_WRAPPER.get(className);
        }
        // lastIndexOf gives -1 when there is no package, so the whole name is returned.
        // "a.b.Outer$Inner" gives "Outer$Inner".
        return className.substring(className.lastIndexOf('.') + 1);
    }

    /**
     * Returns the package of a class name ("a.b.Order" gives "a.b"), or null if the name has no
     * package.
     */
    public static String getPackageName(String className) {
        if (className == null) {
            return null;
        }
        int index = className.lastIndexOf('.');
        // A name without a package gives null, not an empty string.
        return index == -1 ? null : className.substring(0, index);
    }

    /**
     * Creates an instance of the named class with its public no-argument constructor. The class
     * is loaded by the thread's context class loader, or else by the loader of this class.
     * 
     * @return the instance, as the type the caller expects
     * @throws BaseException if the class cannot be found or instantiated
     */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(String className) throws BaseException {
        Class<?> c = null;
        // The context loader is tried first, so classes that only the application's loader can see
        // are found. Passing true runs the class's static initializer.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            if (loader != null) {
                c = Class.forName(className, true, loader);
            }
        }
        catch (ClassNotFoundException e) {
            // tried again below
        }
        try {
            if (c == null) {
                // Falls back to the loader of ClassUtil. Only a failure of this lookup is
                // reported.
                c = Class.forName(className);
            }
        }
        catch (ClassNotFoundException e) {
            throw new BaseException(CoreMessages.CLASS_NOT_FOUND.args(className), e);
        }
        return (T)newInstance(c);
    }

    /**
     * Creates an instance of the class with its no-argument constructor.
     * 
     * @throws BaseException if the class cannot be instantiated
     */
    public static <T> T newInstance(Class<T> c) throws BaseException {
        try {
            // Any declared no-argument constructor is used, private ones included, because
            // setAccessible opens it.
            java.lang.reflect.Constructor<T> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        }
        catch (java.lang.reflect.InvocationTargetException e) {
            // The exception thrown by the constructor itself is wrapped, not the reflective
            // wrapper around it.
            throw new BaseException(e.getCause());
        }
        catch (Exception e) {
            throw new BaseException(e);
        }
        catch (LinkageError e) {
            // Errors from loading or initializing the class, such as ExceptionInInitializerError,
            // are not Exceptions and are caught here.
            throw new BaseException(e);
        }
    }
}
