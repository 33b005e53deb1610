package org.osivia.portal.api.menubar;

/**
 * Stand-in for a menubar dropdown, by identifier.
 */
public class MenubarDropdown implements MenubarContainer {

    private final String id;


    public MenubarDropdown(String id) {
        this.id = id;
    }


    @Override
    public String toString() {
        return this.id;
    }

}
