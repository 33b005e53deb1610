package fr.cybero.portail.cms.nuxeo.api;

import fr.cybero.portail.cms.nuxeo.api.services.NuxeoCommandContext;

import javax.portlet.PortletContext;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;

import org.nuxeo.ecm.automation.client.Session;
import org.osivia.portal.api.locator.Locator;
import org.osivia.portal.api.windows.WindowFactory;

/**
 * Stand-in for the portal's Nuxeo controller: runs commands on the Nuxeo session that the host registered in the
 * Locator under {@link #SESSION_SERVICE_NAME} (the in-memory repository of the stand-in Nuxeo client).
 */
public class NuxeoController {

    /** Locator name of the Nuxeo session. */
    public static final String SESSION_SERVICE_NAME = "osivia:service=NuxeoSession";

    /** Request. */
    private final PortletRequest request;
    /** Response. */
    private final PortletResponse response;
    /** Portlet context. */
    private final PortletContext portletCtx;

    /** Authentication type. */
    private int authType = NuxeoCommandContext.AUTH_TYPE_USER;
    /** Cache type. */
    private int cacheType;
    /** Asynchronous command indicator. */
    private boolean asynchronousCommand;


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
     * Execute a Nuxeo command; the stand-in runs it at once, whatever the cache and asynchronous settings.
     *
     * @param command Nuxeo command
     * @return command result
     */
    public Object executeNuxeoCommand(INuxeoCommand command) {
        Session session = (Session) Locator.findMBean(Session.class, SESSION_SERVICE_NAME);
        try {
            return command.execute(session);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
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
     * Get the CMS base path of the current page, window property "osivia.cms.basePath".
     *
     * @return base path
     */
    public String getBasePath() {
        return WindowFactory.getWindow(this.request).getProperty("osivia.cms.basePath");
    }


    public PortletRequest getRequest() {
        return this.request;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setCacheType(int cacheType) {
        this.cacheType = cacheType;
    }

    public void setAsynchronousCommand(boolean asynchronousCommand) {
        this.asynchronousCommand = asynchronousCommand;
    }

}
