/*
 * Defines a cartography tab for the portal theme, with a fixed name, icon and label key.
 * contains() decides from a document's repository path whether the document belongs to the tab.
 * maintains() decides whether the signed-in user may maintain the document by comparing a webid
 * built from the user's academy code with the document's ttc:webid. That user webid is read from
 * the directory service once and then kept in the HTTP session, so later calls in the same session
 * skip the lookup.
 */
package fr.cybero.cartoun.plugin.theming;

import java.security.Principal;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.nuxeo.ecm.automation.client.model.Document;
import org.osivia.portal.api.cms.EcmDocument;
import org.osivia.portal.api.context.PortalControllerContext;
import org.osivia.portal.api.directory.IDirectoryService;
import org.osivia.portal.api.directory.entity.DirectoryPerson;
import org.osivia.portal.api.theming.TabGroup;

/**
 * Cartography tab.
 */
public class CartographyTabGroup implements TabGroup {

    private static final String NAME = "cartography";


    private static final String ICON = "halflings halflings-map-marker";

    private static final String LABEL_KEY = "CARTOGRAPHY";

    /** Directory service. */
    private final IDirectoryService directoryService;

    /**
     * Constructor.
     *
     * @param directoryService directory service
     */
    public CartographyTabGroup(IDirectoryService directoryService) {
        super();
        this.directoryService = directoryService;
    }

    @Override
    public String getName() {
        return NAME;
    }


    @Override
    public String getIcon() {
        return ICON;
    }


    @Override
    public String getLabelKey() {
        return LABEL_KEY;
    }


    @Override
    public boolean contains(PortalControllerContext portalControllerContext, EcmDocument ecmDocument, String cmsPath, Map<String, String> contextualization) {
        boolean contains;

        // A missing document is never part of the tab.
        if (ecmDocument == null) {
            contains = false;
        } else {
            Document document = (Document) ecmDocument;
            // Documents outside /default-domain/ belong to the tab; a null path also counts,
            // because StringUtils.startsWith returns false on null.
            contains = !StringUtils.startsWith(document.getPath(), "/default-domain/");
        }

        return contains;
    }


    @Override
    public boolean maintains(PortalControllerContext portalControllerContext, EcmDocument ecmDocument, String cmsPath, Map<String, String> contextualization) {
        HttpServletRequest httpServletRequest = portalControllerContext.getHttpServletRequest();
        Principal userPrincipal = httpServletRequest.getUserPrincipal();

        boolean maintains;
        // Anonymous requests and objects that are not Nuxeo Documents can never be maintained.
        if ((userPrincipal == null) || !(ecmDocument instanceof Document)) {
            maintains = false;
        } else {
            String webIdACA = (String) httpServletRequest.getSession().getAttribute("webIdACA");
            // The cached value stays in the session, so a change to the user's academy in the
            // directory is only seen in a new session.
            if (webIdACA == null) {
                // User principal name
                String uid = userPrincipal.getName();

                // User information
                DirectoryPerson person = this.directoryService.getPerson(uid);
                String academy = (String) person.getExtraProperties().get("codeAcademie");

                // For example, codeAcademie 012 gives sun_012.
                webIdACA = "sun_" + academy;

                // Save webIdACA
                httpServletRequest.getSession().setAttribute("webIdACA", webIdACA);
            }

            Document document = (Document) ecmDocument;
            // The user maintains the document only when its ttc:webid equals the session value, as
            // with sun_012 against sun_012.
            maintains = StringUtils.equals(webIdACA, document.getString("ttc:webid"));
        }

        return maintains;
    }

}
