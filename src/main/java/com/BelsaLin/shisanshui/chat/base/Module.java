package com.BelsaLin.shisanshui.chat.base;

import java.util.HashMap;
import java.util.Map;

/**
 * A named set of Methods, each registered under the name that Execute runs it by.
 */
public class Module
{
	private final String name;
	private final Map<String, Method> methods = new HashMap<String, Method>();

	/**
	 * The name is only stored; Execute looks up methods by their own registered names.
	 */
	public Module(String name)
	{
		this.name = name;
	}

	public void Register(String methodName, Method method)
	{
		// Registering a name a second time replaces the earlier Method.
		methods.put(methodName, method);
	}

	/**
	 * Runs the Method registered under methodName and returns its result; an unregistered name
	 * returns null.
	 */
	public String Execute(String methodName, String parameter, String callback)
	{
		Method method = methods.get(methodName);
		if (method == null)
		{
			// Null, as opposed to any string a Method returns, marks a name with nothing
			// registered.
			return null;
		}
		return method.Execute(parameter, callback);
	}
}
