package org.osivia.portal.api.urls;

import java.util.Map;

import org.osivia.portal.api.PortalException;
import org.osivia.portal.api.context.PortalControllerContext;

/**
 * Stand-in for the portal's URL factory type; the host registers one in the Locator under "osivia:service=UrlFactory".
 */
public interface IPortalUrlFactory {

    String getPermaLink(PortalControllerContext portalControllerContext, String permLinkRef, Map<String, String> params, String cmsPath,
            String permLinkType) throws PortalException;

}
