package fr.cybero.cartoun.generator.controller;

import fr.cybero.cartoun.generator.service.GeneratorService;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osivia.portal.api.context.PortalControllerContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.portlet.bind.annotation.ActionMapping;
import org.springframework.web.portlet.bind.annotation.RenderMapping;
import org.springframework.web.portlet.context.PortletContextAware;

/**
 * Generator controller.
 *
 */
@Controller
@RequestMapping("VIEW")
public class GeneratorController implements PortletContextAware {

    /** Portlet context. */
    private PortletContext portletContext;

    /** Generator service. */
    @Autowired
    private GeneratorService service;


    /**
     * Constructor.
     */
    public GeneratorController() {
        super();
    }


    /**
     * Render view mapping.
     *
     * @param request render request
     * @param response render response
     * @return view path
     */
    @RenderMapping
    public String view(RenderRequest request, RenderResponse response) {
        // The only view name this controller renders.
        return "view";
    }


    /**
     * Generate action mapping.
     *
     * @param request action request
     * @param response action response
     * @throws PortletException
     */
    @ActionMapping(value = "generate")
    public void generate(ActionRequest request, ActionResponse response) throws PortletException {
        // Built on each action from the portlet context that Spring injects through
        // setPortletContext. It is null if that injection has not run.
        PortalControllerContext portalControllerContext = new PortalControllerContext(this.portletContext, request, response);

        this.service.generate(portalControllerContext);
    }


    /**
     * Purge action mapping.
     *
     * @param request action request
     * @param response action response
     * @throws PortletException
     */
    @ActionMapping(value = "purge")
    public void purge(ActionRequest request, ActionResponse response) throws PortletException {
        PortalControllerContext portalControllerContext = new PortalControllerContext(this.portletContext, request, response);

        this.service.purge(portalControllerContext);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setPortletContext(PortletContext portletContext) {
        // Called by Spring when it builds the controller, before any action runs.
        this.portletContext = portletContext;
    }

}
