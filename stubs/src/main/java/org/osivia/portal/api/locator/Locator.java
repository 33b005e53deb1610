package org.osivia.portal.api.locator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the portal's service locator: a registry of services by name, filled by the host.
 */
public final class Locator {

    /** Services, by name. */
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<String, Object>();


    private Locator() {
        super();
    }


    /**
     * Register a service (host side).
     *
     * @param name service name
     * @param service service
     */
    public static void register(String name, Object service) {
        SERVICES.put(name, service);
    }


    public static Object findMBean(Class<?> type, String name) {
        Object service = SERVICES.get(name);
        if (service == null) {
            throw new IllegalStateException("No service " + name);
        }
        return type.cast(service);
    }

}
