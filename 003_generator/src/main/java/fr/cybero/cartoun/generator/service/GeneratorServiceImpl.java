/*
 * Implements the service by passing every call, with its arguments unchanged, to an injected
 * GeneratorRepository. It adds no logic, checks or state of its own, and any PortletException from
 * the repository reaches the caller.
 */
package fr.cybero.cartoun.generator.service;

import fr.cybero.cartoun.generator.model.Configuration;
import fr.cybero.cartoun.generator.repository.GeneratorRepository;

import javax.naming.NamingException;
import javax.portlet.PortletException;

import org.osivia.portal.api.context.PortalControllerContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GeneratorServiceImpl implements GeneratorService {

	/**
	 * Spring sets this field after the constructor runs, so it is still null inside the
	 * constructor.
	 */
	@Autowired
	private GeneratorRepository repository;

	/**
	 * Declares NamingException although it only calls super(), so code that creates this class
	 * directly must handle that exception.
	 */
	public GeneratorServiceImpl() throws NamingException {
		super();
	}
	
	@Override
	public Configuration getConfiguration(PortalControllerContext portalControllerContext) throws PortletException {
		return repository.getConfiguration(portalControllerContext);
	}

	@Override
	public void saveConfiguration(PortalControllerContext portalControllerContext, Configuration configuration) throws PortletException {
		// Saving goes to the repository's setConfiguration.
		repository.setConfiguration(portalControllerContext, configuration);
	}

	@Override
	public void generate(PortalControllerContext portalControllerContext) throws PortletException {
		repository.generate(portalControllerContext);
	}

	@Override
	public void purge(PortalControllerContext portalControllerContext) throws PortletException {
		repository.purge(portalControllerContext);
	}
}
