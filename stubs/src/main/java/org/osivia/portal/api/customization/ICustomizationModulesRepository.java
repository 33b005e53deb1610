package org.osivia.portal.api.customization;

/**
 * Stand-in for the portal's customization modules repository type.
 */
public interface ICustomizationModulesRepository {

    void register(CustomizationModuleMetadatas metadatas);

    void unregister(CustomizationModuleMetadatas metadatas);

}
