package org.osivia.portal.api.context;

import javax.portlet.PortletContext;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;

/**
 * Stand-in for the portal's controller context: the portlet context, request and response of one call.
 */
public class PortalControllerContext {

    /** Portlet context. */
    private final PortletContext portletCtx;
    /** Request. */
    private final PortletRequest request;
    /** Response. */
    private final PortletResponse response;


    /**
     * Constructor.
     *
     * @param portletCtx portlet context
     * @param request request
     * @param response response
     */
    public PortalControllerContext(PortletContext portletCtx, PortletRequest request, PortletResponse response) {
        super();
        this.portletCtx = portletCtx;
        this.request = request;
        this.response = response;
    }


    public PortletContext getPortletCtx() {
        return this.portletCtx;
    }

    public PortletRequest getRequest() {
        return this.request;
    }

    public PortletResponse getResponse() {
        return this.response;
    }

}
