// Stand-in for the recorder maker's tool library (com.mob): class names and new instances by
// name; a name starting with "[" makes an array of that class with the given length.
package com.mob.tools.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;

public class ReflectHelper {
	public static String getName(Class<?> clazz) {
		return clazz.getName();
	}

	public static Object newInstance(String className, Object... args) throws Throwable {
		if (className.startsWith("[")) {
			return Array.newInstance(Class.forName(className.substring(1)), (Integer) args[0]);
		}
		for (Constructor<?> c : Class.forName(className).getConstructors()) {
			Class<?>[] types = c.getParameterTypes();
			boolean match = types.length == args.length;
			for (int i = 0; match && i < types.length; i++) {
				match = args[i] == null || types[i].isInstance(args[i]);
			}
			if (match) {
				return c.newInstance(args);
			}
		}
		throw new NoSuchMethodException(className + ".<init>");
	}
}
