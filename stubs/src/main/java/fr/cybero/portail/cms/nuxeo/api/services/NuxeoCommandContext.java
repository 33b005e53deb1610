package fr.cybero.portail.cms.nuxeo.api.services;

/**
 * Stand-in for the portal's Nuxeo command context: the authentication types a command runs with.
 */
public class NuxeoCommandContext {

    /** Run as the current user. */
    public static final int AUTH_TYPE_USER = 1;
    /** Run with superuser rights. */
    public static final int AUTH_TYPE_SUPERUSER = 2;

}
