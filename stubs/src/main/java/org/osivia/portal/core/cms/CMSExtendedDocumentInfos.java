package org.osivia.portal.core.cms;

/**
 * Stand-in for the portal's extended informations of a CMS document.
 */
public class CMSExtendedDocumentInfos {

}
