package fr.cybero.portail.cms.nuxeo.api;

import java.io.IOException;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;

import org.apache.commons.io.IOUtils;
import org.osivia.portal.api.directory.IDirectoryService;
import org.osivia.portal.api.locator.Locator;
import org.osivia.portal.core.cms.BinaryDescription;
import org.osivia.portal.core.cms.CMSBinaryContent;

/**
 * Stand-in for the portal's CMS portlet: the directory service, and the CMS binaries of NuxeoController's links,
 * served as resources from the in-memory repository.
 */
public class CMSPortlet extends GenericPortlet {

    protected IDirectoryService getDirectoryService() {
        return (IDirectoryService) Locator.findMBean(IDirectoryService.class, "osivia:service=DirectoryService");
    }


    @Override
    public void serveResource(ResourceRequest request, ResourceResponse response) throws PortletException, IOException {
        NuxeoController nuxeoController = new NuxeoController(request, response, this.getPortletContext());
        String path = request.getParameter("path");

        CMSBinaryContent content;
        switch (BinaryDescription.Type.valueOf(request.getParameter("type"))) {
            case ATTACHED_PICTURE:
                content = nuxeoController.fetchAttachedPicture(path, request.getParameter("index"));
                break;
            case PICTURE:
                content = nuxeoController.fetchPicture(path, request.getParameter("content"));
                break;
            case FILE:
                content = nuxeoController.fetchFileContent(path, request.getParameter("fieldName"));
                break;
            default:
                content = ResourceUtil.getBlobHolderContent(nuxeoController, path, request.getParameter("index"));
                break;
        }

        response.setContentType(content.getMimeType());
        response.setProperty("Content-Disposition", "inline; filename=\"" + content.getName() + "\"");
        IOUtils.copy(content.getStream(), response.getPortletOutputStream());
        content.getStream().close();
    }

}
