package org.osivia.portal.api.internationalization;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Stand-in for the portal's bundle factory: the "Resource" bundles of a plug-in's class loader.
 */
public class BundleFactory implements IBundleFactory {

    /** Bundle base name. */
    private static final String BASE_NAME = "Resource";

    /** Plug-in class loader. */
    private final ClassLoader classLoader;


    public BundleFactory(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }


    @Override
    public Bundle getBundle(Locale locale) {
        return new Bundle(ResourceBundle.getBundle(BASE_NAME, locale, this.classLoader));
    }

}
