package org.osivia.portal.api.internationalization;

import java.util.Locale;

/**
 * Stand-in for the portal's bundle factory type.
 */
public interface IBundleFactory {

    Bundle getBundle(Locale locale);

}
