package fr.cybero.cartoun.plugin.fragment;

import fr.cybero.portail.cms.nuxeo.api.domain.IFragmentModule;

import javax.portlet.MimeResponse;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;

import org.osivia.portal.api.context.PortalControllerContext;

/**
 * Clean selectors fragment module: the link to the page without its selectors.
 */
public class CleanSelectorsFragmentModule implements IFragmentModule {

    /**
     * Constructor.
     *
     * @param portletContext portlet context, unused: the link needs no CMS data
     */
    public CleanSelectorsFragmentModule(PortletContext portletContext) {
        // The portlet context is ignored, so this module can be built like the selector modules.
        super();
    }


    @Override
    public void doView(PortalControllerContext portalControllerContext) throws PortletException {
        // A new render URL carries no selector parameter
        MimeResponse response = (MimeResponse) portalControllerContext.getResponse();
        // The test expects a render URL with no bape parameter, even when the current request
        // carries one.
        portalControllerContext.getRequest().setAttribute("cleanUrl", response.createRenderURL().toString());
    }


    @Override
    public String getViewJSPName() {
        // Resolved as WEB-INF/jsp/fragment/clean-selectors.jsp, which the tests check exists.
        return "clean-selectors";
    }

}
