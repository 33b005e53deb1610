package org.osivia.portal.api.player;

import org.osivia.portal.core.cms.CMSServiceCtx;

/**
 * Stand-in for the portal's player module type: the player of the context's document, null when the module does not
 * play it. The portal asks the modules in order.
 */
public interface IPlayerModule {

    Player getCMSPlayer(CMSServiceCtx cmsContext);

}
