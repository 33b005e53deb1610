/*
 * Registers the supervision portlet plugin, which sets no CMS properties. Its only real work is at
 * portlet init, where it hands its portlet context to the Racvision servlet through a static
 * setter.
 */
package fr.cybero.cartoun.plugin.supervision;

import fr.cybero.cartoun.servlet.supervision.CartounRacvisionServlet;
import fr.cybero.portail.cms.nuxeo.api.domain.AbstractPluginPortlet;

import javax.portlet.PortletConfig;
import javax.portlet.PortletException;

import org.osivia.portal.api.customization.CustomizationContext;

/**
 * Supervision plugin, hands its portlet context over to the Racvision servlet.
 *
 */
public class CartounRacvisionPlugin extends AbstractPluginPortlet {

    /** Plugin name. */
    private static final String PLUGIN_NAME = "cartoun.supervision.plugin";

    @Override
    protected String getPluginName() {
        return PLUGIN_NAME;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void customizeCMSProperties(String customizationID, CustomizationContext context) {
        // Nothing to do
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public void init(PortletConfig config) throws PortletException {
        super.init(config);

        // The servlet keeps this context in a static field and passes it to the Nuxeo and status
        // tests it builds. Until this runs, those tests get null.
        CartounRacvisionServlet.setPortletContext(this.getPortletContext());
    }

}
