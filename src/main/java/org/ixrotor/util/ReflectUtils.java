package org.ixrotor.util;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * reflect utils
 *
 */
public class ReflectUtils {
	/**
	 * invoke an instance's method
	 *
	 * @param className method in className
	 * @param methodName
	 * @param instance method invoked from instance
	 * @param parTypes method's parameter type list
	 * @param pars parameters
	 *
	 * @return Object return the result of the method
	 */
	public static Object invokeMethod(String className, String methodName, Object instance,
									  Class[] parTypes, Object[] pars) {
		// Returns null both for a null or void result and on any failure, which is logged.
		// getMethod finds public methods only, including inherited ones.
		Object ret = null;
		try {
			Class cls = Class.forName(className);
			Method method = cls.getMethod(methodName, parTypes);
			ret = method.invoke(instance, pars);
		} catch (Exception e) {
			Log.i("disco", "invoke method :" + Log.getStackTraceString(e));
		}
		return ret;
	}
}
