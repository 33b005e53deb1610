package org.osivia.portal.core.cms;

/**
 * Stand-in for the portal's publication informations of a CMS document.
 */
public class CMSPublicationInfos {

    /**
     * Whether the live document has changes that its published version lacks: never, as the stand-in repository keeps
     * no versions.
     *
     * @return false
     */
    public boolean isBeingModified() {
        return false;
    }

}
