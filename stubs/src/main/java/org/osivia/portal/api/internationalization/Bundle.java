package org.osivia.portal.api.internationalization;

import java.util.MissingResourceException;
import java.util.Properties;

/**
 * Stand-in for the portal's bundle: localized strings by key.
 */
public class Bundle {

    private final Properties properties;


    public Bundle(Properties properties) {
        this.properties = properties;
    }


    public String getString(String key) {
        String value = this.properties.getProperty(key);
        if (value == null) {
            throw new MissingResourceException("No label " + key, Bundle.class.getName(), key);
        }
        return value;
    }

}
