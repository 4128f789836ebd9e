package com.draroren.ag35.remotekey.router;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service locator between the app's modules: an object registers itself, and is then found by each of the router
 * interfaces (com.draroren.ag35.remotekey.router.interfaces) it implements.
 */
public class Router {

    private static final String INTERFACES = "com.draroren.ag35.remotekey.router.interfaces.";

    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private Router() {
    }

    public static void register(Object instance) {
        registerInstance(instance);
    }

    public static void unregister(Object instance) {
        unregisterInstance(instance);
    }

    public static void registerInstance(Object instance) {
        if (instance == null) {
            return;
        }
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (i.getName().startsWith(INTERFACES)) {
                    services.put(i, instance);
                }
            }
        }
    }

    public static void unregisterInstance(Object instance) {
        if (instance == null) {
            return;
        }
        services.values().removeIf(registered -> registered == instance);
    }

    /**
     * The registered implementation of the router interface, or null when none is registered.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> type) {
        return (T) services.get(type);
    }

    public static <T> T getService(Class<T> type) {
        return get(type);
    }
}
