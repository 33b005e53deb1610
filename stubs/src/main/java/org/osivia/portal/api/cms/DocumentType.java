package org.osivia.portal.api.cms;

import java.util.List;

/**
 * Stand-in for the portal's CMS document type declaration; the stand-in portal only keys types by name.
 */
public class DocumentType {

    /** Type name. */
    private final String name;


    /**
     * Keeps only the name and ignores every other argument, unlike the portal's class, which also
     * keeps the folderish, navigable and other settings.
     */
    public DocumentType(String name, boolean folderish, boolean navigable, boolean browsable, boolean ordered, boolean forcePortalContextualization,
            boolean supportsPortalForms, List<String> portalFormSubTypes, String defaultTemplate, String glyph) {
        this.name = name;
    }

    public DocumentType(String name, boolean folderish, boolean navigable, boolean browsable, boolean ordered, boolean forcePortalContextualization,
            boolean supportsPortalForms, List<String> portalFormSubTypes, String defaultTemplate, String glyph, boolean rootType, boolean movable) {
        this(name, folderish, navigable, browsable, ordered, forcePortalContextualization, supportsPortalForms, portalFormSubTypes, defaultTemplate, glyph);
    }

    public DocumentType(String name, boolean folderish, boolean navigable, boolean browsable, boolean ordered, boolean forcePortalContextualization,
            boolean supportsPortalForms, List<String> portalFormSubTypes, String defaultTemplate, String glyph, boolean rootType, boolean movable,
            boolean liveEditable) {
        this(name, folderish, navigable, browsable, ordered, forcePortalContextualization, supportsPortalForms, portalFormSubTypes, defaultTemplate, glyph);
    }


    public String getName() {
        return this.name;
    }

}
