/*
 * Fetches the comments of one Nuxeo document through the "Fetch.DocumentComments" automation
 * operation and turns them into CommentDTO objects. execute sends the document id, reads the
 * returned blob as a UTF-8 JSON array, deletes the blob's file when it is file-backed, and maps
 * each element through the shared CommentDAO.
 */
package fr.cybero.cartoun.portlet.detailactivite.command;

import fr.cybero.portail.cms.nuxeo.api.INuxeoCommand;
import fr.cybero.portail.cms.nuxeo.api.domain.CommentDTO;
import fr.cybero.portail.cms.nuxeo.api.services.dao.CommentDAO;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.nuxeo.ecm.automation.client.OperationRequest;
import org.nuxeo.ecm.automation.client.Session;
import org.nuxeo.ecm.automation.client.model.Blob;
import org.nuxeo.ecm.automation.client.model.Document;
import org.nuxeo.ecm.automation.client.model.FileBlob;

/**
 * Cette classe sert à récupérer les commentaires d'un document.
 * 
 */
public class GetCommentsCommand implements INuxeoCommand {

	/** Doc dont on récupère les commentaires. */
	private final Document doc;

	/** data Access Object. */
	private CommentDAO commentDAO;


	/**
	 * Constructeur
	 * 
	 * @param doc
	 */
	public GetCommentsCommand(final Document doc) {
		this.doc = doc;
        // The DAO is taken once from its shared instance at construction.
        this.commentDAO = CommentDAO.getInstance();
	}


	@Override
	public Object execute(final Session nuxeoSession) throws Exception {

		List<CommentDTO> lst = new ArrayList<CommentDTO>();

		OperationRequest request = nuxeoSession.newRequest("Fetch.DocumentComments");
		// Asks the server to send every document property.
		request.setHeader("X-NXDocumentProperties", "*");
		request.set("commentableDoc", doc.getId());

		Blob commentsBlob = (Blob) request.execute();

		// A null blob gives an empty list, not an error.
		if (commentsBlob != null) {
			String fileContent;
			try (InputStream stream = commentsBlob.getStream()) {
				fileContent = IOUtils.toString(stream, "UTF-8");
			}
			JSONArray jsonComments = JSONArray.fromObject(fileContent);

			// The file is deleted only after its whole content is held in memory.
			if (commentsBlob instanceof FileBlob) {
				((FileBlob) commentsBlob).getFile().delete();
			}

			for (int i = 0; i < jsonComments.size(); i++) {
				JSONObject jsonComment = jsonComments.getJSONObject(i);
				// Elements are converted in array order, so the list keeps the server's order.
				CommentDTO commentDTO = this.commentDAO.toDTO(jsonComment);

				lst.add(commentDTO);
			}
		}

		return lst;
	}


	public String getId() {
		// A document id "abc" gives "Fetch.documentComments.unumabc".
		StringBuilder sb = new StringBuilder("Fetch.documentComments.unum");
		sb.append(this.doc.getId());
		return sb.toString();
	}

}
