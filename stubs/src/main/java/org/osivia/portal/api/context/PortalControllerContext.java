package org.osivia.portal.api.context;

import javax.portlet.PortletContext;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the portal's controller context: the portlet context, request and response of one call, and the
 * portal's HTTP request, which the host puts in the request attribute {@link #HTTP_SERVLET_REQUEST_ATTRIBUTE}.
 */
public class PortalControllerContext {

    /** Request attribute holding the portal's HTTP request. */
    public static final String HTTP_SERVLET_REQUEST_ATTRIBUTE = "osivia.httpServletRequest";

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

    /**
     * Get the JBoss controller context, which the host puts in the request attribute "osivia.controllerContext".
     *
     * @return controller context
     */
    public Object getControllerCtx() {
        return this.request.getAttribute("osivia.controllerContext");
    }

    public HttpServletRequest getHttpServletRequest() {
        return (HttpServletRequest) this.request.getAttribute(HTTP_SERVLET_REQUEST_ATTRIBUTE);
    }

}
