package org.osivia.portal.core.cms;

import java.util.List;

import org.osivia.portal.api.context.PortalControllerContext;

/**
 * Stand-in for the portal's domain contextualization type: which domains are shown in their own sites.
 */
public interface DomainContextualization {

    boolean contextualize(PortalControllerContext portalControllerContext, String domainPath);

    List<String> getSites(PortalControllerContext portalControllerContext);

    String getDefaultSite(PortalControllerContext portalControllerContext);

}
