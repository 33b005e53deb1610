package fr.cybero.portail.cms.nuxeo.api;

import fr.cybero.portail.cms.nuxeo.api.cms.NuxeoDocumentContext;
import fr.cybero.portail.cms.nuxeo.api.domain.AbstractPluginPortlet;
import fr.cybero.portail.cms.nuxeo.api.domain.IMenubarModule;
import fr.cybero.portail.cms.nuxeo.api.services.NuxeoCommandContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.portlet.MimeResponse;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;

import org.apache.commons.lang.StringUtils;
import org.nuxeo.ecm.automation.client.Session;
import org.nuxeo.ecm.automation.client.model.Blob;
import org.nuxeo.ecm.automation.client.model.Document;
import org.nuxeo.ecm.automation.client.model.Documents;
import org.nuxeo.ecm.automation.client.model.PropertyMap;
import org.osivia.portal.api.context.PortalControllerContext;
import org.osivia.portal.api.customization.CustomizationContext;
import org.osivia.portal.api.customization.CustomizationModulesRepository;
import org.osivia.portal.api.locator.Locator;
import org.osivia.portal.api.menubar.MenubarItem;
import org.osivia.portal.api.windows.WindowFactory;
import org.osivia.portal.core.cms.CMSBinaryContent;
import org.osivia.portal.core.cms.CMSException;
import org.osivia.portal.core.cms.CMSPublicationInfos;
import org.osivia.portal.core.cms.CMSServiceCtx;
import org.osivia.portal.core.cms.ICMSService;

/**
 * Stand-in for the portal's Nuxeo controller: runs commands on the Nuxeo session that the host registered in the
 * Locator under {@link #SESSION_SERVICE_NAME} (the in-memory repository of the stand-in Nuxeo client), as the
 * request's user, or as the system user for superuser commands and outside of a request. Binary links are
 * "/portal/binary?type=&lt;BinaryDescription.Type&gt;&amp;path=&lt;URL-encoded path&gt;&amp;&lt;fieldName, index or
 * content&gt;=&lt;value&gt;&amp;", which CMSPortlet serves.
 */
public class NuxeoController {

    /** Locator name of the Nuxeo session. */
    public static final String SESSION_SERVICE_NAME = "osivia:service=NuxeoSession";

    /** Nuxeo file URL in HTML content: document identifier, blob field, file name. */
    private static final Pattern NXFILE = Pattern.compile("src=\"/nuxeo/nxfile/default/([^/\"]+)/([^/\"]+)/[^\"]*\"");

    /** Request. */
    private final PortletRequest request;
    /** Response. */
    private final PortletResponse response;
    /** Portlet context. */
    private final PortletContext portletCtx;

    /** Authentication type. */
    private int authType = NuxeoCommandContext.AUTH_TYPE_USER;
    /** Current document. */
    private Document currentDoc;


    /**
     * Constructor.
     *
     * @param request request
     * @param response response
     * @param portletCtx portlet context
     */
    public NuxeoController(PortletRequest request, PortletResponse response, PortletContext portletCtx) {
        super();
        this.request = request;
        this.response = response;
        this.portletCtx = portletCtx;
    }


    /**
     * Constructor, outside of a portlet request.
     *
     * @param portletCtx portlet context
     */
    public NuxeoController(PortletContext portletCtx) {
        this(null, null, portletCtx);
    }


    /**
     * Execute a Nuxeo command.
     *
     * @param command Nuxeo command
     * @return command result
     */
    public Object executeNuxeoCommand(INuxeoCommand command) {
        try {
            return command.execute(this.getSession());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    private Session getSession() {
        Session session = (Session) Locator.findMBean(Session.class, SESSION_SERVICE_NAME);
        if ((this.authType == NuxeoCommandContext.AUTH_TYPE_USER) && (this.request != null)) {
            session = new Session(session, StringUtils.defaultString(this.request.getRemoteUser(), "guest"));
        }
        return session;
    }


    /**
     * Get the CMS path that a web identifier stands for: a web path, which the portal resolves.
     *
     * @param webId web identifier
     * @return CMS path
     */
    public static String webIdToCmsPath(String webId) {
        return "/_webid_/" + webId;
    }


    /**
     * Get the path to fetch the document of a web identifier: its web path.
     *
     * @param webId web identifier
     * @return fetch path
     */
    public static String webIdToFetchPath(String webId) {
        return webIdToCmsPath(webId);
    }


    /**
     * Get the CMS service: publication informations, and web paths resolved on the registered repository.
     *
     * @return CMS service
     */
    public static ICMSService getCMSService() {
        return new ICMSService() {
            @Override
            public CMSPublicationInfos getPublicationInfos(CMSServiceCtx cmsContext, String path) {
                return new CMSPublicationInfos();
            }

            @Override
            public String adaptWebPathToCms(CMSServiceCtx cmsContext, String webPath) throws CMSException {
                if (!StringUtils.startsWith(webPath, "/_webid_/")) {
                    return webPath;
                }
                try {
                    Documents documents = (Documents) ((Session) Locator.findMBean(Session.class, SESSION_SERVICE_NAME)).newRequest("Document.Query")
                            .set("query", "SELECT * FROM Document WHERE ttc:webid = ?").set("queryParams", StringUtils.substringAfter(webPath, "/_webid_/"))
                            .execute();
                    if (documents.size() == 0) {
                        throw new CMSException("No document " + webPath);
                    }
                    return documents.get(0).getPath();
                } catch (CMSException e) {
                    throw e;
                } catch (Exception e) {
                    throw new CMSException(e);
                }
            }
        };
    }


    /**
     * Get the document context of a path, or of a web path.
     *
     * @param request request
     * @param response response
     * @param portletContext portlet context
     * @param path path
     * @return document context
     * @throws PortletException when there is no document at the path
     */
    public static NuxeoDocumentContext getDocumentContext(PortletRequest request, PortletResponse response, PortletContext portletContext, String path)
            throws PortletException {
        NuxeoController nuxeoController = new NuxeoController(request, response, portletContext);
        try {
            String cmsPath = getCMSService().adaptWebPathToCms(nuxeoController.getCMSCtx(), path);
            return new NuxeoDocumentContext(nuxeoController.fetchDocument(cmsPath));
        } catch (Exception e) {
            throw new PortletException(e);
        }
    }


    /**
     * Get the CMS base path of the current page, window property "osivia.cms.basePath".
     *
     * @return base path
     */
    public String getBasePath() {
        return WindowFactory.getWindow(this.request).getProperty("osivia.cms.basePath");
    }


    public CMSServiceCtx getCMSCtx() {
        CMSServiceCtx cmsContext = new CMSServiceCtx();
        cmsContext.setRequest(this.request);
        if (this.response instanceof MimeResponse) {
            cmsContext.setResponse((MimeResponse) this.response);
        }
        cmsContext.setDoc(this.currentDoc);
        return cmsContext;
    }


    public PortalControllerContext getPortalCtx() {
        return new PortalControllerContext(this.portletCtx, this.request, this.response);
    }


    /**
     * Insert the content menubar items of the current document into the request attribute "osivia.menuBar": the
     * menubar modules of the CMS customization, run with the customization modules repository of the portlet context.
     *
     * @throws PortletException
     */
    @SuppressWarnings("unchecked")
    public void insertContentMenuBarItems() throws PortletException {
        List<MenubarItem> menubar = (List<MenubarItem>) this.request.getAttribute("osivia.menuBar");
        if (menubar == null) {
            menubar = new ArrayList<MenubarItem>();
            this.request.setAttribute("osivia.menuBar", menubar);
        }

        CustomizationModulesRepository repository = (CustomizationModulesRepository) this.portletCtx.getAttribute("CustomizationModulesRepository");
        CustomizationContext context = new CustomizationContext(new HashMap<String, Object>(), this.request.getLocale());
        repository.customize(AbstractPluginPortlet.CUSTOMIZATION_ID, context);
        List<IMenubarModule> modules = (List<IMenubarModule>) context.getAttributes().get(AbstractPluginPortlet.ATTRIBUTE_MENUBARS);
        try {
            for (IMenubarModule module : modules) {
                module.adaptContentMenuBar(this.getCMSCtx(), menubar, null, null);
            }
        } catch (CMSException e) {
            throw new PortletException(e);
        }
    }


    /*
     * Binaries
     */

    public String createFileLink(Document document, String fieldName) {
        return binaryLink("FILE", document.getPath(), "fieldName", fieldName);
    }

    public String createAttachedFileLink(String path, String index) {
        return binaryLink("BLOB", path, "index", index);
    }

    public String createPictureLink(String path, String content) {
        return binaryLink("PICTURE", path, "content", content);
    }

    private static String binaryLink(String type, String path, String name, String value) {
        try {
            return "/portal/binary?type=" + type + "&path=" + URLEncoder.encode(path, "UTF-8") + "&" + name + "=" + value + "&";
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }


    /**
     * Transform HTML content: the Nuxeo file URLs of its images (/nuxeo/nxfile/default/&lt;id&gt;/&lt;field&gt;/&lt;name&gt;)
     * become binary links.
     *
     * @param html HTML content
     * @return transformed content
     */
    public String transformHTMLContent(String html) {
        Matcher matcher = NXFILE.matcher(html);
        StringBuffer transformed = new StringBuffer();
        while (matcher.find()) {
            String link = this.createFileLink(this.fetchDocument(matcher.group(1)), matcher.group(2));
            matcher.appendReplacement(transformed, Matcher.quoteReplacement("src=\"" + StringUtils.replace(link, "&", "&amp;") + "\""));
        }
        matcher.appendTail(transformed);
        return transformed.toString();
    }


    public CMSBinaryContent fetchFileContent(String path, String fieldName) {
        return content(this.fetchDocument(path).getProperties().getMap(fieldName));
    }

    public CMSBinaryContent fetchAttachedPicture(String path, String index) {
        return content(this.fetchDocument(path).getProperties().getList("ttc:images").getMap(Integer.parseInt(index)).getMap("file"));
    }

    public CMSBinaryContent fetchPicture(String path, String content) {
        for (Object view : this.fetchDocument(path).getProperties().getList("picture:views").list()) {
            if (StringUtils.equals(content, ((PropertyMap) view).getString("title"))) {
                return content(((PropertyMap) view).getMap("content"));
            }
        }
        return null;
    }

    /** Document of a path or identifier. */
    Document fetchDocument(String ref) {
        try {
            return this.getSession().fetch(ref);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Content of a blob property: its "data" blob. */
    static CMSBinaryContent content(PropertyMap blobProperty) {
        Blob blob = (Blob) blobProperty.get("data");
        try {
            return new CMSBinaryContent(blob.getFileName(), blob.getMimeType(), blob.getStream());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    public PortletRequest getRequest() {
        return this.request;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    /**
     * Set the cache type: the stand-in caches nothing.
     *
     * @param cacheType cache type
     */
    public void setCacheType(int cacheType) {
        // Nothing is cached
    }

    /**
     * Set whether commands run asynchronously: the stand-in runs them at once.
     *
     * @param asynchronousCommand asynchronous command indicator
     */
    public void setAsynchronousCommand(boolean asynchronousCommand) {
        // Commands run at once
    }

    /**
     * Display the live version rather than the published one: the same in the stand-in, which keeps no versions.
     *
     * @param displayLiveVersion "1" for the live version
     */
    public void setDisplayLiveVersion(String displayLiveVersion) {
        // No versions
    }

    /**
     * Support streamed binaries: the stand-in always streams them.
     *
     * @param streamingSupport streaming support
     */
    public void setStreamingSupport(boolean streamingSupport) {
        // Always streamed
    }

    public void setCurrentDoc(Document currentDoc) {
        this.currentDoc = currentDoc;
    }

}
