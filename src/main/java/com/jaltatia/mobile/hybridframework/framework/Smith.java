package com.jaltatia.mobile.hybridframework.framework;

import java.lang.reflect.Field;

/**
 * Reads and writes a field, private ones too, of an object by name; the field may be declared by
 * any superclass.
 */
public class Smith<T> {
	private final Object mObject;
	private final String mFieldName;

	public Smith(Object object, String fieldName) {
		mObject = object;
		mFieldName = fieldName;
	}

	private Field field() throws NoSuchFieldException {
		for (Class<?> c = mObject.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(mFieldName);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(mFieldName);
	}

	@SuppressWarnings("unchecked")
	public T get() throws NoSuchFieldException, IllegalAccessException {
		return (T) field().get(mObject);
	}

	public void set(T value) throws NoSuchFieldException, IllegalAccessException {
		field().set(mObject, value);
	}
}
