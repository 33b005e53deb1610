/*
 * Fetches the live UsageNumServiceMetier documents under one domain path from Nuxeo. execute()
 * builds the type and path conditions, applies the live publication filter, and sends the query
 * either to Document.QueryES or to Document.Query as NuxeoCompatibility allows. getId() is built
 * from the class name and the domain path.
 */
package fr.cybero.cartoun.plugin.util;

import fr.cybero.portail.cms.nuxeo.api.INuxeoCommand;
import fr.cybero.portail.cms.nuxeo.api.NuxeoCompatibility;
import fr.cybero.portail.cms.nuxeo.api.NuxeoQueryFilter;
import fr.cybero.portail.cms.nuxeo.api.NuxeoQueryFilterContext;

import org.nuxeo.ecm.automation.client.OperationRequest;
import org.nuxeo.ecm.automation.client.Session;

/**
 * Récupération de la liste des SAP
 */
public class SapListCommand implements INuxeoCommand {

    private static final String SCHEMAS = "dublincore, cybero";

    /** Domain path. */
    private final String domainPath;

    /**
     * Constructor.
     *
     * @param domainPath domain path
     */
    public SapListCommand(String domainPath) {
        super();
        this.domainPath = domainPath;
    }

    @Override
    public Object execute(Session nuxeoSession) throws Exception {
        StringBuilder query = new StringBuilder();
        query.append("ecm:primaryType = 'UsageNumServiceMetier' ");
        // Unlike the BAPE and Circo commands, this query has no ORDER BY, so the order of the
        // results is left to the query backend.
        query.append("AND ecm:path STARTSWITH '").append(this.domainPath).append("' ");
        String nuxeoQuery = "SELECT * FROM Document WHERE " + NuxeoQueryFilter.addPublicationFilter(NuxeoQueryFilterContext.CONTEXT_LIVE, query.toString());

        OperationRequest queryRequest;
        // Either way the dublincore and cybero schemas are requested; only the ES branch passes
        // them as a parameter and sets paging from the first page.
        if (NuxeoCompatibility.canUseES()) {
            queryRequest = nuxeoSession.newRequest("Document.QueryES");
            queryRequest.set("X-NXDocumentProperties", SapListCommand.SCHEMAS);
            queryRequest.set("pageSize", -1);
            queryRequest.set("currentPageIndex", 0);
        } else {
            queryRequest = nuxeoSession.newRequest("Document.Query");
            queryRequest.setHeader("X-NXDocumentProperties", SapListCommand.SCHEMAS);
        }
        queryRequest.set("query", nuxeoQuery);

        return queryRequest.execute();
    }

    @Override
    public String getId() {
        // With /academie-012 the id reads
        // fr.cybero.cartoun.plugin.util.SapListCommand//academie-012, which changes with the
        // domain path.
        StringBuilder id = new StringBuilder();
        id.append(this.getClass().getCanonicalName());
        id.append("/");
        id.append(this.domainPath);

        return id.toString();
    }

}
