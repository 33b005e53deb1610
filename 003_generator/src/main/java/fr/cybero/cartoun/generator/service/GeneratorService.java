/*
 * Declares the four generator operations callers use: read or save the configuration, generate,
 * and purge. Each takes the portal controller context and reports failures as PortletException.
 */
package fr.cybero.cartoun.generator.service;

import fr.cybero.cartoun.generator.model.Configuration;

import javax.portlet.PortletException;

import org.osivia.portal.api.context.PortalControllerContext;

public interface GeneratorService {

	/**
	 * The caller gets whatever configuration the implementation holds for this portal context.
	 */
	Configuration getConfiguration(PortalControllerContext portalControllerContext) throws PortletException;

	void saveConfiguration(PortalControllerContext portalControllerContext, Configuration configuration) throws PortletException;

	void generate(PortalControllerContext portalControllerContext) throws PortletException;

	void purge(PortalControllerContext portalControllerContext) throws PortletException;

}
