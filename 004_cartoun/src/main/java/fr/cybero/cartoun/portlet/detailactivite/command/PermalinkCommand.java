package fr.cybero.cartoun.portlet.detailactivite.command;

import fr.cybero.portail.cms.nuxeo.api.INuxeoCommand;

import org.nuxeo.ecm.automation.client.Session;
import org.nuxeo.ecm.automation.client.model.Document;

/**
 * Permalien nommé d'un document : le chemin web "/permalink/&lt;nom&gt;/&lt;webid&gt;", que le portail résout.
 */
public class PermalinkCommand implements INuxeoCommand {

    /** Nom du permalien. */
    private final String name;
    /** Document. */
    private final Document doc;


    /**
     * Constructeur.
     *
     * @param name nom du permalien
     * @param doc document
     */
    public PermalinkCommand(String name, Document doc) {
        super();
        this.name = name;
        this.doc = doc;
    }


    @Override
    public Object execute(Session nuxeoSession) throws Exception {
        // Identifiant web actuel du document
        Document document = (Document) nuxeoSession.newRequest("Document.Fetch").set("value", this.doc.getPath()).execute();
        // The webid comes from a fresh fetch by path, not from the held document's properties. For
        // example, name viaeduclink and webid unum_cartes give
        // "/permalink/viaeduclink/unum_cartes".
        return "/permalink/" + this.name + "/" + document.getString("ttc:webid");
    }


    @Override
    public String getId() {
        // Two permalinks of one document differ only by name.
        return this.getClass().getCanonicalName() + "/" + this.name + "/" + this.doc.getId();
    }

}
