package org.osivia.portal.api.customization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the portal's customization modules repository: the host puts it in the portlet context attribute
 * "CustomizationModulesRepository", and runs the registered modules on a customization.
 */
public class CustomizationModulesRepository implements ICustomizationModulesRepository {

    /** Registered modules, by name. */
    private final Map<String, CustomizationModuleMetadatas> modules = new LinkedHashMap<String, CustomizationModuleMetadatas>();


    @Override
    public void register(CustomizationModuleMetadatas metadatas) {
        this.modules.put(metadatas.getName(), metadatas);
    }

    @Override
    public void unregister(CustomizationModuleMetadatas metadatas) {
        this.modules.remove(metadatas.getName());
    }


    /**
     * Registered module names (host side).
     *
     * @return names
     */
    public Set<String> getNames() {
        return this.modules.keySet();
    }


    /**
     * Run each module registered for this customization (host side).
     *
     * @param customizationID customization identifier
     * @param context customization context
     */
    public void customize(String customizationID, CustomizationContext context) {
        for (CustomizationModuleMetadatas metadatas : this.modules.values()) {
            if (metadatas.getCustomizationIDs().contains(customizationID)) {
                metadatas.getModule().customize(customizationID, context);
            }
        }
    }

}
