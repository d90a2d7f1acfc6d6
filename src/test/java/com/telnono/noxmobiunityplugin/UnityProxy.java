package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.entity.AiadNative;
import com.talvirio.sdk.export.entity.NoxEvent;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * What Unity's AndroidJavaProxy does: implements a plugin listener interface, answers its getters
 * from the given name/value pairs (a RuntimeException value is thrown) and hands every callback, as "name(args)", to the sink.
 */
final class UnityProxy {
    /** The last native ad a listener got, which Unity hands back to showNative. */
    static AiadNative lastNative;

    static <T> T of(Class<T> type, Consumer<String> sink, Object... getters) {
        Map<String, Object> values = new HashMap<>();
        // Names and values alternate; an odd number of arguments throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < getters.length; i += 2) {
            values.put((String) getters[i], getters[i + 1]);
        }
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            String name = method.getName();
            // A configured RuntimeException is thrown rather than returned, so a getter can be
            // made to fail.
            if (values.get(name) instanceof RuntimeException) {
                throw (RuntimeException) values.get(name);
            }
            if (values.containsKey(name)) {
                return values.get(name);
            }
            // Object's own methods are answered here so they are never reported as callbacks;
            // equals is identity.
            if (name.equals("toString") || name.equals("hashCode") || name.equals("equals")) {
                return name.equals("toString") ? type.getSimpleName() : name.equals("hashCode") ? 0 : proxy == args[0];
            }
            StringBuilder call = new StringBuilder(name).append('(');
            // args is null for a method without parameters, which prints as "name()".
            for (int i = 0; args != null && i < args.length; i++) {
                Object arg = args[i];
                call.append(i == 0 ? "" : ",").append(arg instanceof Object[] ? Arrays.toString((Object[]) arg)
                        : arg instanceof NoxEvent ? ((NoxEvent) arg).getCode() + " " + ((NoxEvent) arg).getMessage()
                        : arg instanceof AiadNative ? "AiadNative" : arg);
                // An AiadNative in any position is kept; the last one wins.
                if (arg instanceof AiadNative) {
                    lastNative = (AiadNative) arg;
                }
            }
            sink.accept(call.append(')').toString());
            // Callbacks return null, so a primitive-returning method not listed as a getter throws
            // NullPointerException.
            return null;
        }));
    }
}
