package fr.cybero.portail.cms.nuxeo.api.domain;

import javax.portlet.PortletException;

import org.osivia.portal.api.context.PortalControllerContext;

/**
 * Stand-in for the portal's fragment module type: the portal's fragment rendering runs the view step, which puts
 * the view's data in request attributes, then includes the module's view JSP, "/WEB-INF/jsp/fragment/" + name + ".jsp"
 * of the plug-in's web application.
 */
public interface IFragmentModule {

    void doView(PortalControllerContext portalControllerContext) throws PortletException;

    String getViewJSPName();

}
