/*
 * Decides which domain paths count as contextualized and which sites they offer. A path is
 * contextualized only when it is exactly /academie- followed by three digits, and every such
 * domain gets the single site sap, which is also its default site.
 */
package fr.cybero.cartoun.plugin.cms;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osivia.portal.api.context.PortalControllerContext;
import org.osivia.portal.core.cms.DomainContextualization;

/**
 * Domain contextualization Plugin. Used to define which domain paths are contextualized, and their sites.
 */
public class CartounDomainContextualization implements DomainContextualization {

	private static final Pattern DOMAINREGEXP = Pattern.compile("\\/academie-\\d{3}");

	@Override
	public boolean contextualize(PortalControllerContext portalControllerContext, String domainPath) {
		// matches() needs the whole string to fit the pattern, so /academie-012 passes while
		// /academie-012/docs and /academie-12 both fail.
		Matcher domainMatcher = DOMAINREGEXP.matcher(domainPath);

		return domainMatcher.matches();
	}

	@Override
	public List<String> getSites(PortalControllerContext portalControllerContext) {
		return Arrays.asList("sap");
	}

	@Override
	public String getDefaultSite(PortalControllerContext portalControllerContext) {
		return "sap";
	}
}
