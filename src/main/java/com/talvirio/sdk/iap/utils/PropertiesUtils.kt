/*
 * Reads an Android system property by calling SystemProperties through reflection. The class and
 * its public methods are looked up once, when the object first initialises. Each getProp call then
 * rescans them for a two-argument get and caches it in sysPropGet.
 */
package com.talvirio.sdk.iap.utils

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object PropertiesUtils {


    var sysPropGet: Method? = null
    private val systemPropertiesClass: Class<*> = Class.forName("android.os.SystemProperties")
    private val systemPropertyMethods: Array<Method> = systemPropertiesClass.methods

    fun getProp(name: String?, default_value: String): String {
        try {

            // 通过反射查找 SystemProperties.get
            for (method in systemPropertyMethods) {
                // Only get(String, String), the overload invoked below, is kept.
                if (method.name == "get" && method.parameterTypes.size == 2) {
                    sysPropGet = method
                }
            }
            return sysPropGet!!.invoke(null, name, default_value) as String
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }
        // Reached only after one of the three caught exceptions, so the caller's default is
        // returned.
        return default_value
    }


}
