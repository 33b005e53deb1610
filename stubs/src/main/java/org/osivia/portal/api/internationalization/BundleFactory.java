package org.osivia.portal.api.internationalization;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

/**
 * Stand-in for the portal's bundle factory: the "Resource.properties" bundles of a plug-in's class loader, all of
 * them merged (a host such as the examples loads every plug-in with one class loader), whatever the locale.
 */
public class BundleFactory implements IBundleFactory {

    /** Bundle file name. */
    private static final String FILE_NAME = "Resource.properties";

    /** Plug-in class loader. */
    private final ClassLoader classLoader;


    public BundleFactory(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }


    @Override
    public Bundle getBundle(Locale locale) {
        Properties properties = new Properties();
        try {
            Enumeration<URL> urls = this.classLoader.getResources(FILE_NAME);
            while (urls.hasMoreElements()) {
                InputStream in = urls.nextElement().openStream();
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Bundle(properties);
    }

}
