package org.osivia.portal.api.menubar;

/**
 * Stand-in for the portal's menubar groups.
 */
public enum MenubarGroup implements MenubarContainer {

    /** Items specific to the document. */
    SPECIFIC

}
