package fr.cybero.cartoun.plugin.fragment;

import fr.cybero.cartoun.plugin.util.BapeListCommand;
import fr.cybero.portail.cms.nuxeo.api.INuxeoCommand;
import fr.cybero.portail.cms.nuxeo.api.NuxeoController;

import javax.portlet.PortletContext;

import org.apache.commons.lang.StringUtils;
import org.osivia.portal.api.context.PortalControllerContext;

/**
 * BAPE selector fragment module: the BAPE of the current domain, as the choices of the page selector.
 */
public class BapeSelectorFragmentModule extends SelectorFragmentModule {

    /**
     * Constructor.
     *
     * @param portletContext portlet context
     */
    public BapeSelectorFragmentModule(PortletContext portletContext) {
        // The base path comes from the page's window, so this module needs nothing of its own.
        super(portletContext);
    }


    @Override
    protected String getSelectorId() {
        return "bape";
    }

    @Override
    protected INuxeoCommand getListCommand(NuxeoController nuxeoController) {
        // Current domain: the first segment of the page's base path
        String domainPath = "/" + StringUtils.substringBefore(StringUtils.removeStart(nuxeoController.getBasePath(), "/"), "/");
        // For base path "/academie-001/sap" this gives "/academie-001". Only documents under that
        // domain are listed, so another domain's BAPE never shows.
        return new BapeListCommand(domainPath);
    }

    @Override
    protected String getDefaultValue(PortalControllerContext portalControllerContext) {
        // No default: without a bape parameter, selected is null.
        return null;
    }

}
