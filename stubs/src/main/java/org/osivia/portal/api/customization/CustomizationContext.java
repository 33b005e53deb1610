package org.osivia.portal.api.customization;

import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the portal's customization context: the attributes that modules customize, and the locale.
 */
public class CustomizationContext {

    private final Map<String, Object> attributes;
    private final Locale locale;


    public CustomizationContext(Map<String, Object> attributes, Locale locale) {
        this.attributes = attributes;
        this.locale = locale;
    }


    public Map<String, Object> getAttributes() {
        return this.attributes;
    }

    public Locale getLocale() {
        return this.locale;
    }

}
