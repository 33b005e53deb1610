/*
 * Deploys the generator portlet through Spring's DispatcherPortlet on the portlet mocks, with its
 * web application read from src/main/webapp. Each test gets a new in-memory LDAP directory, a new
 * Nuxeo Session and an empty PortalWindow. Every render and action goes through the render or
 * action helper, which puts that window in the request, so window properties set by a test
 * override the file configuration and receive what the save action stores. Generated content is
 * checked with Document.Query on the same session and with searches on the LDAP server.
 */
package fr.cybero.cartoun.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.cybero.cartoun.generator.model.Configuration;
import fr.cybero.portail.cms.nuxeo.api.NuxeoController;

import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.PortletMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.nuxeo.ecm.automation.client.Session;
import org.nuxeo.ecm.automation.client.model.Document;
import org.nuxeo.ecm.automation.client.model.Documents;
import org.osivia.portal.api.locator.Locator;
import org.osivia.portal.api.windows.PortalWindow;
import org.osivia.portal.api.windows.WindowFactory;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.springframework.web.portlet.DispatcherPortlet;
import org.springframework.web.servlet.ViewRendererServlet;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.sdk.SearchScope;

/**
 * The generator portlet, deployed from its web application files on spring-test's portlet mocks, with an
 * in-memory LDAP server and the stand-in Nuxeo repository.
 */
public class GeneratorPortletTest {

    /**
     * A custom portlet mode, not one of the standard PortletMode constants; the admin view and the
     * save action are reached under it.
     */
    private static final PortletMode ADMIN = new PortletMode("admin");

    /**
     * Created per test, because generate and purge change the directory's contents.
     */
    private InMemoryDirectoryServer ldap;
    private Session nuxeo;
    private DispatcherPortlet portlet;
    private PortalWindow window;


    @Before
    public void setUp() throws Exception {
        // A null schema turns off schema checking, so entries such as the groupOfNames without a
        // member added in the purge test are accepted.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=cartoun,dc=fr");
        config.addAdditionalBindCredentials("cn=admin", "secret");
        config.setSchema(null);
        this.ldap = new InMemoryDirectoryServer(config);
        this.ldap.startListening();
        // The base entry and the profile and person containers must exist before the generator can
        // add entries under them.
        this.ldap.add("dn: dc=cartoun,dc=fr", "objectClass: domain", "dc: cartoun");
        this.ldap.add("dn: ou=profils,dc=cartoun,dc=fr", "objectClass: organizationalUnit", "ou: profils");
        this.ldap.add("dn: ou=personnes,dc=cartoun,dc=fr", "objectClass: organizationalUnit", "ou: personnes");
        System.setProperty("ldap.host", "localhost");
        System.setProperty("ldap.port", String.valueOf(this.ldap.getListenPort()));
        System.setProperty("ldap.manager.dn", "cn=admin");
        System.setProperty("ldap.manager.pswd", "secret");

        // Registered under the name NuxeoController looks up. The tests query this same object to
        // see what the portlet created.
        this.nuxeo = new Session();
        Locator.register(NuxeoController.SESSION_SERVICE_NAME, this.nuxeo);

        // The webapp directory is resolved on the file system relative to the working directory,
        // so WEB-INF files and JSPs load as they are deployed.
        MockPortletContext portletContext = new MockPortletContext("src/main/webapp", new FileSystemResourceLoader());
        this.portlet = new DispatcherPortlet();
        // By Spring's naming convention, the portlet name "generator" selects
        // /WEB-INF/generator-portlet.xml as the portlet's application context.
        this.portlet.init(new MockPortletConfig(portletContext, "generator"));
        this.window = new PortalWindow();
    }

    @After
    public void tearDown() {
        // Closes the portlet's application context before the next test builds a new one.
        this.portlet.destroy();
        this.ldap.shutDown(true);
    }


    @Test
    public void adminViewShowsFileConfigurationUnderWindowProperties() throws Exception {
        // Overrides only the pool count; the other values checked below still come from the file.
        this.window.setProperty("generator.pools.count", "5");

        MockRenderRequest request = new MockRenderRequest(ADMIN);
        Map<?, ?> model = this.render(request);

        Configuration configuration = (Configuration) model.get("configuration");
        assertEquals(5, configuration.getPoolsCount().intValue());
        assertEquals(6, configuration.getInstitutionsCount().intValue());
        assertEquals("ou=personnes,dc=cartoun,dc=fr", configuration.getUsersBaseDn());
        assertEquals(2, configuration.getAcademies().size());
        // getCode left-pads the identifier to two digits, so the second academy, id 2, gives "02".
        assertEquals("02", configuration.getAcademies().get(1).getCode());
        assertEquals("Toulouse", configuration.getAcademies().get(1).getLabel());
        assertEquals("[MATHS, LETTRES, HISTOIRE]", configuration.getDisciplines().toString());
        assertTrue(request.getAttribute(ViewRendererServlet.VIEW_ATTRIBUTE).toString().contains("/WEB-INF/jsp/admin.jsp"));
    }

    @Test
    public void saveStoresSubmittedCountsAndFileDefaultsForEmptyFields() throws Exception {
        // Set before saving to show that the file default (8) replaces it when the field is
        // submitted empty.
        this.window.setProperty("generator.users.count", "40");

        MockActionRequest request = new MockActionRequest(ADMIN);
        request.setParameter(ActionRequest.ACTION_NAME, "save");
        request.setParameter("poolsCount", "3");
        // Both the empty and the blank field fall back to file defaults. The institutions count is
        // not submitted at all and still gets the file value 6.
        request.setParameter("usersCount", "");
        request.setParameter("profilesBaseDn", " ");
        MockActionResponse response = this.action(request);

        assertEquals("3", this.window.getProperty("generator.pools.count"));
        assertEquals("8", this.window.getProperty("generator.users.count"));
        assertEquals("6", this.window.getProperty("generator.institutions.count"));
        assertEquals("ou=profils,dc=cartoun,dc=fr", this.window.getProperty("generator.profiles.baseDn"));
        // After saving, the response switches back to VIEW mode.
        assertEquals(PortletMode.VIEW, response.getPortletMode());
    }

    @Test
    public void generateCreatesDocumentsAndDirectoryEntriesForEachAcademy() throws Exception {
        this.generate();

        assertEquals(2, this.query("ecm:primaryType = 'Domain'").size());
        // getName pads the code "01" to three digits, so the first academy's domain is
        // "/academie-001".
        assertEquals("aca_01", this.nuxeo.fetch("/academie-001").getString("ttc:webid"));
        // Two pools per academy, matching the 6 institutions spread over 2 pools noted below.
        assertEquals(2, this.query("ecm:primaryType = 'ENTbape' AND ecm:path STARTSWITH '/academie-002'").size());
        // 6 institutions over 2 pools, 4 activities over 2 folders
        assertEquals(6, this.query("ecm:primaryType = 'ENTEtablissement' AND ecm:path STARTSWITH '/academie-001'").size());
        assertEquals(4, this.query("ecm:primaryType = 'UsageNum' AND ecm:path STARTSWITH '/academie-001'").size());

        Document service = this.nuxeo.fetch("/academie-001/sap");
        assertEquals("sun_01", service.getString("ttc:webid"));
        assertTrue(service.isOnline());
        // getPermissions maps each principal to its permission on the document.
        assertEquals("Read", service.getPermissions().get("personnel-tous"));
        Document folder = this.nuxeo.fetch("/academie-001/sap/dap-2");
        assertTrue(folder.isOnline());
        // Profile group names are the academy code, the discipline and the profile joined by
        // dashes, so academy 01's MATHS inspectors are "01-MATHS-IPR".
        assertEquals("Everything", folder.getPermissions().get("01-MATHS-IPR"));
        assertEquals("Write", folder.getPermissions().get("01-MATHS-ENS"));
        for (Document activity : this.query("ecm:primaryType = 'UsageNum'").list()) {
            assertTrue(activity.isOnline());
            assertTrue(activity.getString("unum:referents").contains("\"owner\":true"));
        }

        // 3 disciplines x 3 profiles and 8 users per academy
        assertEquals(18, this.ldap.search("ou=profils,dc=cartoun,dc=fr", SearchScope.ONE, "(cn=*)").getEntryCount());
        // Each user's uid ends with "@" and the academy code, which is how one academy's users are
        // counted.
        assertEquals(8, this.ldap.search("ou=personnes,dc=cartoun,dc=fr", SearchScope.ONE, "(uid=*@02)").getEntryCount());
        assertTrue(this.ldap.search("ou=profils,dc=cartoun,dc=fr", SearchScope.ONE, "(member=*)").getEntryCount() > 0);
    }

    @Test
    public void generateLeavesAnExistingAcademyAlone() throws Exception {
        this.generate();
        // The second run finds both academies already present, so document and user counts stay as
        // after one run.
        this.generate();

        assertEquals(2, this.query("ecm:primaryType = 'Domain'").size());
        assertEquals(8, this.ldap.search("ou=personnes,dc=cartoun,dc=fr", SearchScope.ONE, "(uid=*@01)").getEntryCount());
    }

    @Test
    public void generateAddsToProfilesOnlyTheUsersItCreated() throws Exception {
        // Users go under a container that does not exist and no referrers are requested. The 18
        // profiles are still created, but none gets a member.
        this.window.setProperty("generator.users.baseDn", "ou=absents,dc=cartoun,dc=fr");
        this.window.setProperty("generator.referrers.count", "0");
        this.generate();

        assertEquals(18, this.ldap.search("ou=profils,dc=cartoun,dc=fr", SearchScope.ONE, "(cn=*)").getEntryCount());
        assertEquals(0, this.ldap.search("ou=profils,dc=cartoun,dc=fr", SearchScope.ONE, "(member=*)").getEntryCount());
    }

    @Test
    public void purgeRemovesGeneratedProfilesAndUsersOnly() throws Exception {
        // Neither entry follows the generated patterns (a uid ending in "@" plus a code, or a cn
        // starting with a code and a dash), so purge must leave them.
        this.ldap.add("dn: uid=jdupont,ou=personnes,dc=cartoun,dc=fr", "objectClass: person", "uid: jdupont");
        this.ldap.add("dn: cn=administrateurs,ou=profils,dc=cartoun,dc=fr", "objectClass: groupOfNames", "cn: administrateurs");
        this.generate();

        MockActionRequest request = new MockActionRequest(PortletMode.VIEW);
        request.setParameter(ActionRequest.ACTION_NAME, "purge");
        this.action(request);

        // Only the two entries added before generating remain, one under each container.
        assertEquals(1, this.ldap.search("ou=personnes,dc=cartoun,dc=fr", SearchScope.ONE, "(objectClass=*)").getEntryCount());
        assertEquals(1, this.ldap.search("ou=profils,dc=cartoun,dc=fr", SearchScope.ONE, "(objectClass=*)").getEntryCount());
        assertTrue(this.ldap.getEntry("uid=jdupont,ou=personnes,dc=cartoun,dc=fr") != null);
    }


    /**
     * Sent in VIEW mode under the action name generate.
     */
    private void generate() throws Exception {
        MockActionRequest request = new MockActionRequest(PortletMode.VIEW);
        request.setParameter(ActionRequest.ACTION_NAME, "generate");
        this.action(request);
    }

    /**
     * Prefixes the conditions with a full SELECT and casts the operation's result to Documents.
     */
    private Documents query(String conditions) throws Exception {
        return (Documents) this.nuxeo.newRequest("Document.Query").set("query", "SELECT * FROM Document WHERE " + conditions).execute();
    }

    private Map<?, ?> render(MockRenderRequest request) throws Exception {
        // Both helpers put the shared window under WindowFactory.WINDOW_ATTRIBUTE so the portlet
        // reads and writes its properties there.
        request.setAttribute(WindowFactory.WINDOW_ATTRIBUTE, this.window);
        this.portlet.render(request, new MockRenderResponse());
        // DispatcherPortlet leaves the model and view in request attributes for
        // ViewRendererServlet. The mock does not forward, so they can be read back here.
        return (Map<?, ?>) request.getAttribute(ViewRendererServlet.MODEL_ATTRIBUTE);
    }

    private MockActionResponse action(MockActionRequest request) throws Exception {
        request.setAttribute(WindowFactory.WINDOW_ATTRIBUTE, this.window);
        MockActionResponse response = new MockActionResponse();
        // processAction dispatches to the action mapping named by the ActionRequest.ACTION_NAME
        // parameter.
        this.portlet.processAction(request, response);
        return response;
    }

}
