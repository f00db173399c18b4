package com.jaltatia.mobile.hybridframework.framework;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * What a plugin shows to pages: its domain, its scope, its methods and its properties.
 */
public class PluginData {
	public enum Scope {
		/** one instance for the whole application */
		app,
		/** one instance for every view */
		window
	}

	public Scope mScope = Scope.window;
	public String mDomain;
	public int mId;

	static class Method {
		String name;
		String[] params;
		boolean hasReturn;
		boolean convert;
	}

	final LinkedList<Method> mMethods = new LinkedList<Method>();
	final Map<String, String> mProperties = new LinkedHashMap<String, String>();

	public void addMethod(String name) {
		addMethod(name, null, false, false);
	}

	/**
	 * @param convertReturn true when the method returns object text the page gets as an object
	 */
	public void addMethod(String name, boolean convertReturn) {
		addMethod(name, null, convertReturn, convertReturn);
	}

	/**
	 * @param params names of the leading arguments of the page function, or null
	 */
	public void addMethod(String name, String[] params, boolean hasReturn, boolean convert) {
		Method m = new Method();
		m.name = name;
		m.params = params;
		m.hasReturn = hasReturn;
		m.convert = convert;
		mMethods.add(m);
	}

	public void addMethodWithReturn(String name) {
		addMethod(name, null, true, false);
	}

	public void addMethodWithConvertReturn(String name) {
		addMethod(name, null, true, true);
	}

	public void addProperty(String name, String value) {
		mProperties.put(name, JSONObject.quote(value));
	}

	/** A number or boolean property, written as it is. */
	void addRawProperty(String name, Object value) {
		mProperties.put(name, String.valueOf(value));
	}

	/**
	 * The branch of rd.require that returns this plugin's object for its domain.
	 */
	StringBuffer genJavascript(String className) {
		StringBuffer sb = new StringBuffer();
		sb.append("if(name=='").append(mDomain).append("'){return {");
		String sep = "";
		for (Map.Entry<String, String> p : mProperties.entrySet()) {
			sb.append(sep).append(p.getKey()).append(':').append(p.getValue());
			sep = ",";
		}
		for (Method m : mMethods) {
			sb.append(sep).append(m.name).append(":function(");
			if (m.params != null) {
				sb.append(TextUtils.join(",", m.params));
			}
			sb.append("){return exec('RDCloud://").append(className).append('/').append(m.name).append('/')
					.append(mId).append("',arguments,").append(m.hasReturn).append(',').append(m.convert).append(");}");
			sep = ",";
		}
		sb.append("};}");
		return sb;
	}
}
