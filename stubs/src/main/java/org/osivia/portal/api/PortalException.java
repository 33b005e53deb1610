package org.osivia.portal.api;

/**
 * Stand-in for the portal's checked exception.
 */
public class PortalException extends Exception {

    private static final long serialVersionUID = 1L;

    public PortalException(String message) {
        super(message);
    }

}
