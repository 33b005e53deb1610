package fr.cybero.cartoun.plugin.fragment;

import fr.cybero.cartoun.plugin.util.BapeListCommand;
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
 * BAPE selector fragment module: the BAPE of the current domain, as the choices of the page selector.
 */
public class BapeSelectorFragmentModule implements IFragmentModule {

    /** Selector identifier. */
    public static final String SELECTOR_ID = "bape";

    /** Portlet context. */
    private final PortletContext portletContext;


    /**
     * Constructor.
     *
     * @param portletContext portlet context
     */
    public BapeSelectorFragmentModule(PortletContext portletContext) {
        super();
        this.portletContext = portletContext;
    }


    @Override
    public void doView(PortalControllerContext portalControllerContext) throws PortletException {
        PortletRequest request = portalControllerContext.getRequest();
        NuxeoController nuxeoController = new NuxeoController(request, portalControllerContext.getResponse(), this.portletContext);

        // Current domain: the first segment of the page's base path
        String domainPath = "/" + StringUtils.substringBefore(StringUtils.removeStart(nuxeoController.getBasePath(), "/"), "/");

        // Choices: the BAPE web identifiers, with their titles
        Documents bapes = (Documents) nuxeoController.executeNuxeoCommand(new BapeListCommand(domainPath));
        Map<String, String> choices = new LinkedHashMap<String, String>();
        for (Document bape : bapes.list()) {
            choices.put(bape.getString("ttc:webid"), bape.getTitle());
        }

        request.setAttribute("selectorId", SELECTOR_ID);
        request.setAttribute("choices", choices);
        request.setAttribute("selected", request.getParameter(SELECTOR_ID));
    }


    @Override
    public String getViewJSPName() {
        return "selector";
    }

}
