package org.osivia.portal.core.cms;

/**
 * Stand-in for the portal's CMS exception.
 */
public class CMSException extends Exception {

    private static final long serialVersionUID = 1L;

    public CMSException(String message) {
        super(message);
    }

    public CMSException(Throwable cause) {
        super(cause);
    }

}
