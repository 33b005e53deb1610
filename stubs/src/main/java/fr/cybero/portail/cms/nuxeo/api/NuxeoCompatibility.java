package fr.cybero.portail.cms.nuxeo.api;

/**
 * Stand-in for the portal's Nuxeo compatibility switches: Elasticsearch queries are on when the system property
 * "nuxeo.es.enabled" is true.
 */
public final class NuxeoCompatibility {

    private NuxeoCompatibility() {
        super();
    }


    public static boolean canUseES() {
        return Boolean.getBoolean("nuxeo.es.enabled");
    }

}
