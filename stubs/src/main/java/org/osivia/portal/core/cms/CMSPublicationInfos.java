package org.osivia.portal.core.cms;

/**
 * Stand-in for the portal's publication informations of a CMS document.
 */
public class CMSPublicationInfos {

}
