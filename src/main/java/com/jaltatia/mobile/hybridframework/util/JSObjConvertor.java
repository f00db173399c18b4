/*
 * Turns an object's public instance fields into a JSON object string.
 */
package com.jaltatia.mobile.hybridframework.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObjConvertor {

	/**
	 * The object's public instance fields as a JavaScript object; null gives "null".
	 */
	public static String convertJS(Object obj) {
		if (obj == null) {
			return "null";
		}
		JSONObject json = new JSONObject();
		try {
			// getFields includes public fields that superclasses declare.
			for (Field f : obj.getClass().getFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					Object value = f.get(obj);
					// JSONObject.put with null would remove the key, so NULL keeps the field
					// present as null.
					json.put(f.getName(), value == null ? JSONObject.NULL : value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (JSONException e) {
			// Raised, for example, for a NaN or infinite double value.
			throw new IllegalStateException(e);
		}
		return json.toString();
	}
}
