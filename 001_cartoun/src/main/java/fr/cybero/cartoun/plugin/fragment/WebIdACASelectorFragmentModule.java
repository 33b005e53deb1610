package fr.cybero.cartoun.plugin.fragment;

import fr.cybero.cartoun.plugin.util.SapListCommand;
import fr.cybero.portail.cms.nuxeo.api.NuxeoController;
import fr.cybero.portail.cms.nuxeo.api.domain.IFragmentModule;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;

import org.apache.commons.lang.StringUtils;
import org.nuxeo.ecm.automation.client.model.Document;
import org.nuxeo.ecm.automation.client.model.Documents;
import org.osivia.portal.api.context.PortalControllerContext;

/**
 * Academy selector fragment module: the academies' SAP, as the choices of the webIdACA selector, the user's own
 * (kept in session by the cartography tab) selected by default.
 */
public class WebIdACASelectorFragmentModule implements IFragmentModule {

    /** Selector identifier, also the session attribute of the user's own academy SAP. */
    public static final String SELECTOR_ID = "webIdACA";

    /** Portlet context. */
    private final PortletContext portletContext;


    /**
     * Constructor.
     *
     * @param portletContext portlet context
     */
    public WebIdACASelectorFragmentModule(PortletContext portletContext) {
        super();
        this.portletContext = portletContext;
    }


    @Override
    public void doView(PortalControllerContext portalControllerContext) throws PortletException {
        PortletRequest request = portalControllerContext.getRequest();
        NuxeoController nuxeoController = new NuxeoController(request, portalControllerContext.getResponse(), this.portletContext);

        // Choices: the SAP web identifiers of all academies, with their titles
        Documents services = (Documents) nuxeoController.executeNuxeoCommand(new SapListCommand("/"));
        Map<String, String> choices = new LinkedHashMap<String, String>();
        for (Document service : services.list()) {
            choices.put(service.getString("ttc:webid"), service.getTitle());
        }

        String userWebIdACA = (String) portalControllerContext.getHttpServletRequest().getSession().getAttribute(SELECTOR_ID);

        request.setAttribute("selectorId", SELECTOR_ID);
        request.setAttribute("choices", choices);
        request.setAttribute("selected", StringUtils.defaultIfEmpty(request.getParameter(SELECTOR_ID), userWebIdACA));
    }


    @Override
    public String getViewJSPName() {
        return "selector";
    }

}
