package org.osivia.portal.api.cms;

/**
 * Stand-in for the portal's CMS document type, which Nuxeo documents are.
 */
public interface EcmDocument {

}
