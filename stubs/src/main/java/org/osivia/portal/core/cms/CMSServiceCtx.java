/*
 * Holds only the document, request and response; the portal's context also carries scope and
 * controller context.
 */
package org.osivia.portal.core.cms;

import javax.portlet.MimeResponse;
import javax.portlet.PortletRequest;

/**
 * Stand-in for the portal's CMS service context: the current document, request and response.
 */
public class CMSServiceCtx {

    private Object doc;
    private PortletRequest request;
    private MimeResponse response;


    public Object getDoc() {
        return this.doc;
    }

    public void setDoc(Object doc) {
        this.doc = doc;
    }

    public PortletRequest getRequest() {
        return this.request;
    }

    public void setRequest(PortletRequest request) {
        this.request = request;
    }

    public MimeResponse getResponse() {
        return this.response;
    }

    public void setResponse(MimeResponse response) {
        this.response = response;
    }

}
