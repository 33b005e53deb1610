/*
 * Fetches the live ENTbape documents under one domain path from Nuxeo, sorted by title. execute()
 * builds an NXQL query and wraps it with the live publication filter. It sends the query through
 * Document.QueryES when NuxeoCompatibility allows Elasticsearch, and through Document.Query
 * otherwise. getId() keys the command by its class and domain path.
 */
package fr.cybero.cartoun.plugin.util;

import fr.cybero.portail.cms.nuxeo.api.INuxeoCommand;
import fr.cybero.portail.cms.nuxeo.api.NuxeoCompatibility;
import fr.cybero.portail.cms.nuxeo.api.NuxeoQueryFilter;
import fr.cybero.portail.cms.nuxeo.api.NuxeoQueryFilterContext;

import org.nuxeo.ecm.automation.client.OperationRequest;
import org.nuxeo.ecm.automation.client.Session;

/**
 * Récupération de la liste des BAPE
 */
public class BapeListCommand implements INuxeoCommand {

    private static final String SCHEMAS = "dublincore, cybero";

    /** Domain path. */
    private final String domainPath;

    /**
     * Constructor.
     *
     * @param domainPath domain path
     */
    public BapeListCommand(String domainPath) {
        super();
        this.domainPath = domainPath;
    }

    @Override
    public Object execute(Session nuxeoSession) throws Exception {
        StringBuilder query = new StringBuilder();
        query.append("ecm:primaryType = 'ENTbape' ");
        // STARTSWITH selects every document below the domain path; for example, /academie-012
        // covers its whole subtree.
        query.append("AND ecm:path STARTSWITH '").append(this.domainPath).append("' ");
        query.append("ORDER BY dc:title ASC");
        String nuxeoQuery = "SELECT * FROM Document WHERE " + NuxeoQueryFilter.addPublicationFilter(NuxeoQueryFilterContext.CONTEXT_LIVE, query.toString());

        OperationRequest queryRequest;
        // Both branches ask for the dublincore and cybero schemas. The ES operation takes them as
        // a parameter and starts paging at the first page, while the plain operation takes them as
        // a request header.
        if (NuxeoCompatibility.canUseES()) {
            queryRequest = nuxeoSession.newRequest("Document.QueryES");
            queryRequest.set("X-NXDocumentProperties", BapeListCommand.SCHEMAS);
            queryRequest.set("pageSize", -1);
            queryRequest.set("currentPageIndex", 0);
        } else {
            queryRequest = nuxeoSession.newRequest("Document.Query");
            queryRequest.setHeader("X-NXDocumentProperties", BapeListCommand.SCHEMAS);
        }
        queryRequest.set("query", nuxeoQuery);

        return queryRequest.execute();
    }

    @Override
    public String getId() {
        // With domain path /academie-012 the id is
        // fr.cybero.cartoun.plugin.util.BapeListCommand//academie-012, so two ids differ only when
        // the class or the path differs.
        StringBuilder id = new StringBuilder();
        id.append(this.getClass().getCanonicalName());
        id.append("/");
        id.append(this.domainPath);

        return id.toString();
    }

}
