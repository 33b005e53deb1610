package org.osivia.portal.api.theming;

import java.util.Map;

import org.osivia.portal.api.cms.EcmDocument;
import org.osivia.portal.api.context.PortalControllerContext;

/**
 * Stand-in for the portal's tab group type: which documents a tab holds, and keeps open.
 */
public interface TabGroup {

    String getName();

    String getIcon();

    String getLabelKey();

    boolean contains(PortalControllerContext portalControllerContext, EcmDocument ecmDocument, String cmsPath, Map<String, String> contextualization);

    boolean maintains(PortalControllerContext portalControllerContext, EcmDocument ecmDocument, String cmsPath, Map<String, String> contextualization);

}
