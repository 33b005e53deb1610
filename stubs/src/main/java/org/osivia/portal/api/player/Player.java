package org.osivia.portal.api.player;

import java.util.Map;

/**
 * Stand-in for the portal's player: the portlet instance that shows a document, with its window properties.
 */
public class Player {

    private final String portletInstance;
    private final Map<String, String> windowProperties;


    public Player(String portletInstance, Map<String, String> windowProperties) {
        this.portletInstance = portletInstance;
        this.windowProperties = windowProperties;
    }


    public String getPortletInstance() {
        return this.portletInstance;
    }

    public Map<String, String> getWindowProperties() {
        return this.windowProperties;
    }

}
