/*
 * Fetches the live ENTCirco documents under one domain path from Nuxeo, ordered by title.
 * execute() joins the type and path conditions, adds the live publication filter through
 * NuxeoQueryFilter, and runs the query with Document.QueryES or Document.Query depending on
 * NuxeoCompatibility. getId() combines the class name and the domain path.
 */
package fr.cybero.cartoun.plugin.util;

import fr.cybero.portail.cms.nuxeo.api.INuxeoCommand;
import fr.cybero.portail.cms.nuxeo.api.NuxeoCompatibility;
import fr.cybero.portail.cms.nuxeo.api.NuxeoQueryFilter;
import fr.cybero.portail.cms.nuxeo.api.NuxeoQueryFilterContext;

import org.nuxeo.ecm.automation.client.OperationRequest;
import org.nuxeo.ecm.automation.client.Session;

public class CircoListCommand implements INuxeoCommand {

    private static final String SCHEMAS = "dublincore, cybero";

    /** Domain path. */
    private final String domainPath;

    /**
     * Constructor.
     *
     * @param domainPath domain path
     */
    public CircoListCommand(String domainPath) {
        super();
        this.domainPath = domainPath;
    }

    @Override
    public Object execute(Session nuxeoSession) throws Exception {
        StringBuilder query = new StringBuilder();
        query.append("ecm:primaryType = 'ENTCirco' ");
        // Any document whose path starts with the domain path matches, so documents in nested
        // folders are included too.
        query.append("AND ecm:path STARTSWITH '").append(this.domainPath).append("' ");
        query.append("ORDER BY dc:title ASC");
        String nuxeoQuery = "SELECT * FROM Document WHERE " + NuxeoQueryFilter.addPublicationFilter(NuxeoQueryFilterContext.CONTEXT_LIVE, query.toString());

        OperationRequest queryRequest;
        // The ES operation receives the schema list as a parameter, together with paging that
        // starts at index 0. The plain Document.Query receives the same list as an
        // X-NXDocumentProperties header.
        if (NuxeoCompatibility.canUseES()) {
            queryRequest = nuxeoSession.newRequest("Document.QueryES");
            queryRequest.set("X-NXDocumentProperties", CircoListCommand.SCHEMAS);
            queryRequest.set("pageSize", -1);
            queryRequest.set("currentPageIndex", 0);
        } else {
            queryRequest = nuxeoSession.newRequest("Document.Query");
            queryRequest.setHeader("X-NXDocumentProperties", CircoListCommand.SCHEMAS);
        }
        queryRequest.set("query", nuxeoQuery);

        return queryRequest.execute();
    }

    @Override
    public String getId() {
        // For /academie-012 this gives
        // fr.cybero.cartoun.plugin.util.CircoListCommand//academie-012; the class name keeps it
        // distinct from the BAPE and SAP commands on the same path.
        StringBuilder id = new StringBuilder();
        id.append(this.getClass().getCanonicalName());
        id.append("/");
        id.append(this.domainPath);

        return id.toString();
    }

}
