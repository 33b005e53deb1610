package org.osivia.portal.api.internationalization;

import java.util.ResourceBundle;

/**
 * Stand-in for the portal's bundle: localized strings by key.
 */
public class Bundle {

    private final ResourceBundle resourceBundle;


    public Bundle(ResourceBundle resourceBundle) {
        this.resourceBundle = resourceBundle;
    }


    public String getString(String key) {
        return this.resourceBundle.getString(key);
    }

}
