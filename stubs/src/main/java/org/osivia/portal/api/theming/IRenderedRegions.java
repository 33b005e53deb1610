package org.osivia.portal.api.theming;

/**
 * Stand-in for the portal's rendered regions type, handed in by the portal to the regions customizers.
 */
public interface IRenderedRegions {

    void customizeRenderedRegion(String name, String path);

    void removeRenderedRegion(String name);

    void decoratePortletsRegion(String name, String headerPath, String footerPath);

}
