/*
 * Turns a Class object into an int code from its hash code, giving 0 for null or non-Class input.
 */
package com.obdanex.assistant.util;

public class ActivityHashCodeUtil
{
	public static int getClassHashCode(Object object)
	{
		return (object!=null)?(object instanceof Class?object.hashCode():0):0;
	}
	public static int getActivityResultCode(Class<?> object)
	{
		return (object!=null)?getClassHashCode(object):0;
	}
}
