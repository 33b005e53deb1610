package fr.cybero.cartoun.plugin.fragment;

import fr.cybero.portail.cms.nuxeo.api.INuxeoCommand;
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
 * Page selector fragment module: the documents of a list command, by web identifier and title, as the choices of a
 * selector; the selected one is the page's selector parameter, or a default value.
 */
public abstract class SelectorFragmentModule implements IFragmentModule {

    /** Portlet context. */
    private final PortletContext portletContext;


    /**
     * Constructor.
     *
     * @param portletContext portlet context
     */
    protected SelectorFragmentModule(PortletContext portletContext) {
        super();
        // Kept to build a Nuxeo controller on each render.
        this.portletContext = portletContext;
    }


    /**
     * Get selector identifier.
     *
     * @return selector identifier
     */
    protected abstract String getSelectorId();

    /**
     * Get the command that lists the choices.
     *
     * @param nuxeoController Nuxeo controller
     * @return list command
     */
    protected abstract INuxeoCommand getListCommand(NuxeoController nuxeoController);

    /**
     * Get the value selected without selector parameter.
     *
     * @param portalControllerContext portal controller context
     * @return default value, may be null
     */
    protected abstract String getDefaultValue(PortalControllerContext portalControllerContext);


    @Override
    public void doView(PortalControllerContext portalControllerContext) throws PortletException {
        PortletRequest request = portalControllerContext.getRequest();
        // A new controller per render, bound to this request and response.
        NuxeoController nuxeoController = new NuxeoController(request, portalControllerContext.getResponse(), this.portletContext);

        // Choices: the web identifiers of the listed documents, with their titles
        Documents documents = (Documents) nuxeoController.executeNuxeoCommand(this.getListCommand(nuxeoController));
        // LinkedHashMap keeps the command's listing order. A duplicate web identifier keeps its
        // first position but takes the last title.
        Map<String, String> choices = new LinkedHashMap<String, String>();
        // A null result would fail here. An empty one gives an empty choices map.
        for (Document document : documents.list()) {
            choices.put(document.getString("ttc:webid"), document.getTitle());
        }

        request.setAttribute("selectorId", this.getSelectorId());
        request.setAttribute("choices", choices);
        // An empty or missing parameter falls back to the default, which may be null. For example,
        // bape=bape_2 selects "bape_2". The value is not checked against the choices.
        request.setAttribute("selected", StringUtils.defaultIfEmpty(request.getParameter(this.getSelectorId()), this.getDefaultValue(portalControllerContext)));
    }


    @Override
    public String getViewJSPName() {
        // Shared by every selector subclass: one view, fed by the three request attributes.
        return "selector";
    }

}
