package org.osivia.portal.api.customization;

import java.util.List;

/**
 * Stand-in for the portal's customization module registration: name, module and the customizations it answers.
 */
public class CustomizationModuleMetadatas {

    private String name;
    private ICustomizationModule module;
    private List<String> customizationIDs;


    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ICustomizationModule getModule() {
        return this.module;
    }

    public void setModule(ICustomizationModule module) {
        this.module = module;
    }

    public List<String> getCustomizationIDs() {
        return this.customizationIDs;
    }

    public void setCustomizationIDs(List<String> customizationIDs) {
        this.customizationIDs = customizationIDs;
    }

}
