package fr.cybero.portail.cms.nuxeo.api.services.dao;

import fr.cybero.portail.cms.nuxeo.api.domain.CommentDTO;

import net.sf.json.JSONObject;

/**
 * Stand-in for the portal's comment DAO: a comment from its JSON form, as Fetch.DocumentComments gives it.
 */
public final class CommentDAO {

    private static final CommentDAO INSTANCE = new CommentDAO();


    private CommentDAO() {
        super();
    }


    public static CommentDAO getInstance() {
        return INSTANCE;
    }


    public CommentDTO toDTO(JSONObject json) {
        return new CommentDTO(json.getString("id"), json.optString("author"), json.optString("content"), json.optString("creationDate"));
    }

}
