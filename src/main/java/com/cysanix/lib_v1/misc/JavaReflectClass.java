/*
 * Wraps a class that is looked up by name through reflection, so callers can test whether it
 * exists and list its public static fields. Any failure during the lookup leaves the wrapper empty
 * instead of throwing.
 */
package com.cysanix.lib_v1.misc;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 按名字加载的类；类不存在时 isValid() 为 false
 */
public class JavaReflectClass {

	/**
	 * Stays null after a failed lookup; isValid and getStaticFileds both test it.
	 */
	private Class<?> mClass = null;

	public JavaReflectClass(String className) {
		try {
			mClass = Class.forName(className);
		} catch (Throwable e) {
			mClass = null;
		}
	}

	public boolean isValid() {
		return mClass != null;
	}

	/**
	 * 类的公有静态字段
	 */
	public List<Field> getStaticFileds() {
		List<Field> fields = new ArrayList<Field>();
		if (mClass != null) {
			// getFields returns public fields, including inherited ones, so the result can contain
			// static fields declared in superclasses.
			for (Field field : mClass.getFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					fields.add(field);
				}
			}
		}
		// An invalid class yields an empty list, never null.
		return fields;
	}
}
