package com.valvatia.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Class to provide introspection into objects of any Java Class.  It is primarily
 * meant as an aid in helping locate problems with either "unknown" classes or
 * classloader problems (although it does not directly address classloaders.)
 *
 */

public class ObjectInfo {
	private ObjectInfo() {
	}

	/**
	 * Prints public constructors and all declared fields and methods of c. When withsc is set it
	 * repeats this for each superclass, stopping before java.lang.Object.
	 */
	private static void showClassInfo(Class c, boolean withsc) {
		while (c != null && !c.getName().equals("java.lang.Object")) {
			System.out.println("\nObjectInfo (constructors of " + c.getName() + "):");
			Constructor[] carray = c.getConstructors();
			for (int i = 0; i < carray.length; i++) {
				Constructor cc = carray[i];
				System.out.println(cc.toString());
			}

			System.out.println("\nObjectInfo (fields of " + c.getName() + "):");
			// Need declared here, because getField doesn't show private
			Field[] farray = c.getDeclaredFields();
			for (int i = 0; i < farray.length; i++) {
				Field f = farray[i];
				System.out.println(f.toString());
			}

			System.out.println("\nObjectInfo (methods of " + c.getName() + "):");
			// Need declared here, because getMethod doesn't show private
			Method[] marray = c.getDeclaredMethods();
			for (int i = 0; i < marray.length; i++) {
				Method m = marray[i];
				System.out.println(m.toString());
			}

			if (!withsc) {
				break;
			}

			c = c.getSuperclass();
		}
	}
	
	public static void showInfo(Object o, boolean withSuperclasses) {
		System.out.println("\nObjectInfo: name=" + o.getClass().getName());
		// This is the hash of the Class object, not of the instance.
		System.out.println("            hashcode=" + o.getClass().hashCode());

		Class c = o.getClass();
		// Bootstrap classes have a null loader. The resulting exception is swallowed, so the
		// loader line is just omitted.
		try {
			ClassLoader cl = c.getClassLoader();
			System.out.println("            class loader=" + cl.getClass().getName());
		} catch (Exception e) {	}

		showClassInfo(c, withSuperclasses);
	}
}
