/*
 * Backs the admin mode of the generator portlet with a form that shows and saves the generator
 * configuration. Before each handler, Spring calls getConfiguration to load the configuration
 * through the service, which puts it in the model. The render handler then shows the "admin" view.
 * The save action gets that same object with the submitted form values bound onto it, stores it
 * through the service, and returns the window to normal view mode. Both handlers build a
 * PortalControllerContext from the portlet context that Spring injects at startup through
 * setPortletContext.
 */
package fr.cybero.cartoun.generator.controller;

import fr.cybero.cartoun.generator.model.Configuration;
import fr.cybero.cartoun.generator.service.GeneratorService;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;

import org.osivia.portal.api.context.PortalControllerContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.portlet.bind.annotation.ActionMapping;
import org.springframework.web.portlet.bind.annotation.RenderMapping;
import org.springframework.web.portlet.context.PortletContextAware;

/**
 * Admin generator controller.
 * 
 */
@Controller
@RequestMapping("ADMIN")
public class AdminGeneratorController implements PortletContextAware {

    /** Portlet context. */
    private PortletContext portletContext;

    /** Generator service. */
    @Autowired
    private GeneratorService service;


    /**
     * Constructor.
     */
    public AdminGeneratorController() {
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
    public String admin(RenderRequest request, RenderResponse response) {
        // Logical view name; the view reads the "configuration" model attribute filled by
        // getConfiguration.
        return "admin";
    }

    /**
     * Save action mapping.
     *
     * @param request action request
     * @param response action response
     * @param configuration configuration
     * @throws PortletException
     */
    @ActionMapping(value = "save")
    public void save(ActionRequest request, ActionResponse response, @ModelAttribute("configuration") Configuration configuration) throws PortletException {
        // Wraps the injected portlet context with this action's request and response so the
        // service can reach this portal window.
        PortalControllerContext portalControllerContext = new PortalControllerContext(this.portletContext, request, response);

        // The configuration bound here is the object getConfiguration loaded, with request
        // parameters bound onto it, so fields the form does not send keep their loaded values.
        this.service.saveConfiguration(portalControllerContext, configuration);

        // Reset portlet mode
        response.setWindowState(WindowState.NORMAL);
        // Without these calls the next render would stay in ADMIN mode and show the form again.
        response.setPortletMode(PortletMode.VIEW);
    }


    /**
     * Get configuration model attribute.
     * 
     * @param request request
     * @param response response
     * @return configuration
     * @throws PortletException
     */
    @ModelAttribute("configuration")
    public Configuration getConfiguration(PortletRequest request, PortletResponse response) throws PortletException {
        // Runs before every handler in both render and action phases, which is why it takes the
        // PortletRequest/PortletResponse supertypes.
        PortalControllerContext portalControllerContext = new PortalControllerContext(this.portletContext, request, response);
        return this.service.getConfiguration(portalControllerContext);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setPortletContext(PortletContext portletContext) {
        // The handlers depend on this field, so Spring must call this before any request arrives.
        this.portletContext = portletContext;
    }

}
