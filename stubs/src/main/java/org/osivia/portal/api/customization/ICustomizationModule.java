package org.osivia.portal.api.customization;

/**
 * Stand-in for the portal's customization module type.
 */
public interface ICustomizationModule {

    void customize(String customizationID, CustomizationContext context);

}
