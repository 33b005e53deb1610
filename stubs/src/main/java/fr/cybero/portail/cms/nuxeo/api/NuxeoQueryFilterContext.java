package fr.cybero.portail.cms.nuxeo.api;

/**
 * Stand-in for the portal's query filter contexts.
 */
public class NuxeoQueryFilterContext {

    /** Live documents, published or not. */
    public static final int CONTEXT_LIVE = 1;

}
