package fr.cybero.cartoun.portlet.detailactivite.command;

import fr.cybero.portail.cms.nuxeo.api.INuxeoCommand;

import org.apache.commons.lang.StringUtils;
import org.nuxeo.ecm.automation.client.Session;
import org.nuxeo.ecm.automation.client.adapters.DocumentService;
import org.nuxeo.ecm.automation.client.model.Document;
import org.nuxeo.ecm.automation.client.model.PropertyList;
import org.nuxeo.ecm.automation.client.model.PropertyMap;

/**
 * Déclaration d'un utilisateur comme référent d'une activité, au niveau choisi : ajouté aux référents, ou changé de
 * niveau s'il l'est déjà.
 */
public class BecomeReferentCommand implements INuxeoCommand {

    /** Identifiant de l'utilisateur. */
    private final String uid;
    /** Niveau de référent. */
    private final String level;
    /** Activité. */
    private final Document doc;


    /**
     * Constructeur.
     *
     * @param uid identifiant de l'utilisateur
     * @param level niveau de référent
     * @param doc activité
     */
    public BecomeReferentCommand(String uid, String level, Document doc) {
        super();
        this.uid = uid;
        this.level = level;
        this.doc = doc;
    }


    @Override
    public Object execute(Session nuxeoSession) throws Exception {
        DocumentService documentService = nuxeoSession.getAdapter(DocumentService.class);

        PropertyList referents = this.doc.getProperties().getList("unum:referents");
        // An activity with no referents starts with an empty list.
        if (referents == null) {
            referents = new PropertyList();
        }
        PropertyMap referent = null;
        // If the uid appears more than once, the last match is the one updated.
        for (Object referentO : referents.list()) {
            if (StringUtils.equals(this.uid, ((PropertyMap) referentO).getString("uid"))) {
                referent = (PropertyMap) referentO;
            }
        }
        if (referent == null) {
            // A referent added this way is never an owner.
            referent = new PropertyMap().set("uid", this.uid).set("owner", Boolean.FALSE);
            referents.add(referent);
        }
        // Set on a new or an existing entry. An existing referent keeps its owner flag.
        referent.set("niveau", this.level);

        // Writes back the whole referents list, not just the changed entry.
        return documentService.update(this.doc, new PropertyMap().set("unum:referents", referents));
    }


    @Override
    public String getId() {
        // One id per activity and user. The level is not part of it.
        return this.getClass().getCanonicalName() + "/" + this.doc.getId() + "/" + this.uid;
    }

}
