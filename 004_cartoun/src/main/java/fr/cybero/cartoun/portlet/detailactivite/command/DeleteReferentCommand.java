/*
 * Removes one referent from an activity's unum:referents list in Nuxeo and returns what the
 * document service's update call gives back. execute rebuilds the list from the activity passed to
 * the constructor, keeping every entry whose uid differs from the given one, then writes the whole
 * list back in a single property update. getId keys the command on the class, the document id and
 * the referent uid.
 */
package fr.cybero.cartoun.portlet.detailactivite.command;

import fr.cybero.portail.cms.nuxeo.api.INuxeoCommand;

import org.apache.commons.lang.StringUtils;
import org.nuxeo.ecm.automation.client.Session;
import org.nuxeo.ecm.automation.client.adapters.DocumentService;
import org.nuxeo.ecm.automation.client.model.Document;
import org.nuxeo.ecm.automation.client.model.PropertyList;
import org.nuxeo.ecm.automation.client.model.PropertyMap;

/**
 * Suppression d'un référent d'une activité ; retourne l'activité mise à jour.
 */
public class DeleteReferentCommand implements INuxeoCommand {

    /** Identifiant du référent. */
    private final String uid;
    /** Activité. */
    private final Document doc;


    /**
     * Constructeur.
     *
     * @param uid identifiant du référent
     * @param doc activité
     */
    public DeleteReferentCommand(String uid, Document doc) {
        super();
        this.uid = uid;
        this.doc = doc;
    }


    @Override
    public Object execute(Session nuxeoSession) throws Exception {
        DocumentService documentService = nuxeoSession.getAdapter(DocumentService.class);

        PropertyList referents = new PropertyList();
        // The list comes from the Document given to the constructor. When it has no referents
        // list, the loop is skipped and the update writes an empty list.
        PropertyList current = this.doc.getProperties().getList("unum:referents");
        if (current != null) {
            for (Object referent : current.list()) {
                // StringUtils.equals is null-safe. Every entry carrying the uid is dropped, so
                // duplicates all go. With a null uid, only entries without a uid are removed.
                if (!StringUtils.equals(this.uid, ((PropertyMap) referent).getString("uid"))) {
                    referents.add(referent);
                }
            }
        }

        return documentService.update(this.doc, new PropertyMap().set("unum:referents", referents));
    }


    @Override
    public String getId() {
        return this.getClass().getCanonicalName() + "/" + this.doc.getId() + "/" + this.uid;
    }

}
