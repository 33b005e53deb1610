package fr.cybero.portail.cms.nuxeo.api;

import org.osivia.portal.core.cms.CMSBinaryContent;

/**
 * Stand-in for the portal's resource utilities: the attached files of a document, "files:files".
 */
public final class ResourceUtil {

    private ResourceUtil() {
        super();
    }


    public static CMSBinaryContent getBlobHolderContent(NuxeoController nuxeoController, String path, String index) {
        return NuxeoController.content(nuxeoController.fetchDocument(path).getProperties().getList("files:files").getMap(Integer.parseInt(index))
                .getMap("file"));
    }

}
