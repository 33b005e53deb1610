package fr.cybero.cartoun.generator.repository;

import fr.cybero.cartoun.generator.model.Configuration;

import javax.portlet.PortletException;

import org.osivia.portal.api.context.PortalControllerContext;

/**
 * Generator repository interface.
 * 
 */
public interface GeneratorRepository {

    /**
     * Get configuration.
     * 
     * @param portalControllerContext portal controller context
     * @return configuration
     * @throws PortletException
     */
    Configuration getConfiguration(PortalControllerContext portalControllerContext) throws PortletException;

    /**
     * Set configuration.
     *
     * @param portalControllerContext portal controller context
     * @param configuration configuration
     * @throws PortletException
     */
    void setConfiguration(PortalControllerContext portalControllerContext, Configuration configuration) throws PortletException;

    /**
     * Generate data.
     * 
     * @param portalControllerContext portal controller context
     * @throws PortletException
     */
    void generate(PortalControllerContext portalControllerContext) throws PortletException;

    /**
     * Purge data.
     * 
     * @param portalControllerContext portal controller context
     * @throws PortletException
     */
    void purge(PortalControllerContext portalControllerContext) throws PortletException;

}
