package fr.cybero.cartoun.plugin.fragment;

import fr.cybero.cartoun.plugin.util.SapListCommand;
import fr.cybero.portail.cms.nuxeo.api.INuxeoCommand;
import fr.cybero.portail.cms.nuxeo.api.NuxeoController;

import javax.portlet.PortletContext;

import org.osivia.portal.api.context.PortalControllerContext;

/**
 * Academy selector fragment module: the academies' SAP, as the choices of the webIdACA selector, the user's own
 * (kept in session by the cartography tab) selected by default.
 */
public class WebIdACASelectorFragmentModule extends SelectorFragmentModule {

    /** Selector identifier, also the session attribute of the user's own academy SAP. */
    private static final String SELECTOR_ID = "webIdACA";


    /**
     * Constructor.
     *
     * @param portletContext portlet context
     */
    public WebIdACASelectorFragmentModule(PortletContext portletContext) {
        super(portletContext);
    }


    @Override
    protected String getSelectorId() {
        return SELECTOR_ID;
    }

    /**
     * Listed from the root, unlike the BAPE selector, so every domain's SAP is a choice. Only
     * UsageNumServiceMetier documents appear, not the folders under them.
     */
    @Override
    protected INuxeoCommand getListCommand(NuxeoController nuxeoController) {
        // All academies
        return new SapListCommand("/");
    }

    @Override
    protected String getDefaultValue(PortalControllerContext portalControllerContext) {
        // Null until the cartography tab has maintained the user's own service document.
        // getSession() creates a session if there is none.
        return (String) portalControllerContext.getHttpServletRequest().getSession().getAttribute(SELECTOR_ID);
    }

}
