/*
 * Runs an NXQL query for the document with the given ecm:uuid and asks, through the
 * X-NXDocumentProperties header, for all its schemas. It returns the raw query result rather than
 * a single document. getId keys the command on its class and the id.
 */
package fr.cybero.cartoun.portlet.detailactivite.command;

import fr.cybero.portail.cms.nuxeo.api.INuxeoCommand;

import org.nuxeo.ecm.automation.client.OperationRequest;
import org.nuxeo.ecm.automation.client.Session;

/**
 * Récupération d'une activité par son identifiant.
 */
public class RetrieveActiviteByIdCommand implements INuxeoCommand {

    /** Identifiant de l'activité. */
    private final String id;


    /**
     * Constructeur.
     *
     * @param id identifiant de l'activité
     */
    public RetrieveActiviteByIdCommand(String id) {
        super();
        this.id = id;
    }


    @Override
    public Object execute(Session nuxeoSession) throws Exception {
        OperationRequest request = nuxeoSession.newRequest("Document.Query");
        request.setHeader("X-NXDocumentProperties", "*");
        request.set("query", "SELECT * FROM Document WHERE ecm:uuid = ?");
        request.set("queryParams", this.id);
        // Returned as is, so the caller must cast it and handle the empty result when no document
        // has that id.
        return request.execute();
    }


    @Override
    public String getId() {
        return this.getClass().getCanonicalName() + "/" + this.id;
    }

}
