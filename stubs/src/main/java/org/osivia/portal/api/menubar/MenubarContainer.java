package org.osivia.portal.api.menubar;

/**
 * Stand-in for what holds menubar items: a dropdown or a group.
 */
public interface MenubarContainer {

}
