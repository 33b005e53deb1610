/*
 * Looks up a user's UserProfile document with an NXQL query on dc:creator. It returns the first
 * match, with all its properties, or null when none exists. The uid is bound through queryParams,
 * not concatenated into the query text.
 */
package fr.cybero.cartoun.portlet.detailactivite.command;

import fr.cybero.portail.cms.nuxeo.api.INuxeoCommand;

import org.nuxeo.ecm.automation.client.OperationRequest;
import org.nuxeo.ecm.automation.client.Session;
import org.nuxeo.ecm.automation.client.model.Documents;

/**
 * Récupération du profil d'un utilisateur : son document UserProfile, null s'il n'en a pas.
 */
public class GetUserProfileCommand implements INuxeoCommand {

    /** Identifiant de l'utilisateur. */
    private final String uid;


    /**
     * Constructeur.
     *
     * @param uid identifiant de l'utilisateur
     */
    public GetUserProfileCommand(String uid) {
        super();
        this.uid = uid;
    }


    @Override
    public Object execute(Session nuxeoSession) throws Exception {
        OperationRequest request = nuxeoSession.newRequest("Document.Query");
        // The "*" header asks Nuxeo to return every schema of the matched documents, not only the
        // default ones.
        request.setHeader("X-NXDocumentProperties", "*");
        request.set("query", "SELECT * FROM Document WHERE ecm:primaryType = 'UserProfile' AND dc:creator = ?");
        request.set("queryParams", this.uid);
        Documents profiles = (Documents) request.execute();
        // When several profiles share the creator, only the first in the query's result order is
        // kept.
        return profiles.size() > 0 ? profiles.get(0) : null;
    }


    @Override
    public String getId() {
        return this.getClass().getCanonicalName() + "/" + this.uid;
    }

}
