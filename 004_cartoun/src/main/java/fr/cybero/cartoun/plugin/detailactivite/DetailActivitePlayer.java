package fr.cybero.cartoun.plugin.detailactivite;

import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletContext;

import org.apache.commons.lang.StringUtils;
import org.nuxeo.ecm.automation.client.model.Document;
import org.osivia.portal.api.player.IPlayerModule;
import org.osivia.portal.api.player.Player;
import org.osivia.portal.core.cms.CMSServiceCtx;

/**
 * Player of the activities: a UsageNum document is shown in the activity detail portlet.
 */
public class DetailActivitePlayer implements IPlayerModule {

    /** Activity detail portlet instance. */
    private static final String PORTLET_INSTANCE = "detail-activite-instance";


    /**
     * Constructor.
     *
     * @param portletContext portlet context, unused: the player only reads the document
     */
    public DetailActivitePlayer(PortletContext portletContext) {
        super();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Player getCMSPlayer(CMSServiceCtx cmsContext) {
        // May be null, in which case no player is built.
        Document document = (Document) cmsContext.getDoc();

        Player player = null;
        // Any document that is not a UsageNum, or no document at all, gets null.
        if ((document != null) && StringUtils.equals(document.getType(), "UsageNum")) {
            // The detail portlet reads the activity path from this window property
            Map<String, String> windowProperties = new HashMap<String, String>();
            windowProperties.put("osivia.cms.uri", document.getPath());

            // Names the detail portlet instance and passes it the activity's path.
            player = new Player(PORTLET_INSTANCE, windowProperties);
        }
        return player;
    }

}
