package fr.cybero.cartoun.portlet.detailactivite.command;

import fr.cybero.portail.cms.nuxeo.api.INuxeoCommand;

import org.apache.commons.lang.StringUtils;
import org.nuxeo.ecm.automation.client.OperationRequest;
import org.nuxeo.ecm.automation.client.Session;
import org.nuxeo.ecm.automation.client.model.Document;
import org.nuxeo.ecm.automation.client.model.PropertyList;

/**
 * Contrôle d'une permission de l'utilisateur sur un document : le document si l'utilisateur la détient (ou tous les
 * droits), null sinon.
 */
public class CtrlPermissionCommand implements INuxeoCommand {

    /** Permission contrôlée. */
    private final String permission;
    /** Document. */
    private final Document doc;
    /** Schémas du document retourné, tous si null. */
    private final String schemas;


    /**
     * Constructeur.
     *
     * @param permission permission contrôlée
     * @param doc document
     * @param schemas schémas du document retourné, tous si null
     */
    public CtrlPermissionCommand(String permission, Document doc, String schemas) {
        super();
        this.permission = permission;
        this.doc = doc;
        this.schemas = schemas;
    }


    @Override
    public Object execute(Session nuxeoSession) throws Exception {
        // Fetches the document again instead of using doc, so the permissions come from this
        // fetch's context parameters.
        OperationRequest request = nuxeoSession.newRequest("Document.Fetch");
        // A null or empty schemas value asks for every schema.
        request.setHeader("X-NXDocumentProperties", StringUtils.defaultIfEmpty(this.schemas, "*"));
        request.set("value", this.doc.getPath());
        Document document = (Document) request.execute();

        // Permissions de l'utilisateur sur le document
        PropertyList permissions = document.getContextParameters().getList("permissions");
        // No permissions list gives null. "Everything" satisfies any requested permission.
        if ((permissions != null) && (permissions.list().contains(this.permission) || permissions.list().contains("Everything"))) {
            return document;
        }
        return null;
    }


    @Override
    public String getId() {
        // The schemas are not part of the id, only the permission and the document.
        return this.getClass().getCanonicalName() + "/" + this.permission + "/" + this.doc.getId();
    }

}
