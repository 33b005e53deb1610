package org.osivia.portal.api.internationalization;

/**
 * Stand-in for the portal's internationalization service type; the host registers one in the Locator under
 * "osivia:service=InternationalizationService", such as {@code BundleFactory::new}.
 */
public interface IInternationalizationService {

    IBundleFactory getBundleFactory(ClassLoader classLoader);

}
