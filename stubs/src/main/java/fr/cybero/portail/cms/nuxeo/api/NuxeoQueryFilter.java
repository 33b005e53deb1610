package fr.cybero.portail.cms.nuxeo.api;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the portal's publication filter: adds to a query's conditions the one of its context, before the
 * ordering. In the live context, versions are left out.
 */
public final class NuxeoQueryFilter {

    private NuxeoQueryFilter() {
        super();
    }


    public static String addPublicationFilter(int context, String nuxeoRequest) {
        String filter = "ecm:isVersion = 0";
        if (StringUtils.contains(nuxeoRequest, "ORDER BY")) {
            return StringUtils.substringBefore(nuxeoRequest, "ORDER BY").trim() + " AND " + filter + " ORDER BY "
                    + StringUtils.substringAfter(nuxeoRequest, "ORDER BY").trim();
        }
        return nuxeoRequest.trim() + " AND " + filter;
    }

}
