/*
 * Calls a method, or reads or writes a field, by name through reflection, turning off access
 * checks so that private members can be used. cls chooses the class whose own declarations are
 * searched, which can differ from obj's runtime class.
 */
package com.belvibex.runtimelibrary.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflection {
	private Reflection() {
	}


	/**
	 * Only methods declared by cls itself match, not inherited ones, and cParams must match the
	 * parameter types exactly; a null params or cParams means no arguments. Use a null obj for
	 * static methods; lookup and invocation exceptions go to the caller.
	 */
	public static Object send(Object obj, String method, Object[] params,
			Class<?> cls, Class<?>[] cParams) throws SecurityException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		params = (params == null ? new Object[] {} : params);
		cParams = (cParams == null ? new Class<?>[] {} : cParams);
		Method m = cls.getDeclaredMethod(method, cParams);
		m.setAccessible(true);
		return m.invoke(obj, params);
	}

	public static void setField(Object obj, String field, Object value,
			Class<?> cls) throws SecurityException, IllegalArgumentException,
			IllegalAccessException, NoSuchFieldException {
		// getDeclaredField likewise ignores fields inherited from superclasses.
		Field f = cls.getDeclaredField(field);
		f.setAccessible(true);
		f.set(obj, value);
	}

	public static Object getField(Object obj, String field, Class<?> cls)
			throws IllegalArgumentException, IllegalAccessException,
			NoSuchFieldException {
		Field f = cls.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(obj);
	}
}
