package org.osivia.portal.api.menubar;

import org.osivia.portal.api.context.PortalControllerContext;

/**
 * Stand-in for the portal's menubar service type; the host registers one in the Locator under
 * "osivia:service=MenubarService".
 */
public interface IMenubarService {

    MenubarDropdown getDropdown(PortalControllerContext portalControllerContext, String id);

}
