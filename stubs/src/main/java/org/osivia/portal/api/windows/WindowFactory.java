package org.osivia.portal.api.windows;

import javax.portlet.PortletRequest;

/**
 * Stand-in for the portal's window factory: returns the window that the host put on the request.
 */
public final class WindowFactory {

    /** Request attribute under which the host puts the current window. */
    public static final String WINDOW_ATTRIBUTE = "osivia.window";


    private WindowFactory() {
        super();
    }


    public static PortalWindow getWindow(PortletRequest request) {
        return (PortalWindow) request.getAttribute(WINDOW_ATTRIBUTE);
    }

}
