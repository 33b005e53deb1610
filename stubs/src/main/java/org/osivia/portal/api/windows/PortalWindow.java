package org.osivia.portal.api.windows;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a portal window: the properties that the portal keeps for one portlet window.
 */
public class PortalWindow {

    /** Window properties. */
    private final Map<String, String> properties = new HashMap<String, String>();


    public String getProperty(String name) {
        return this.properties.get(name);
    }

    public void setProperty(String name, String value) {
        this.properties.put(name, value);
    }

}
