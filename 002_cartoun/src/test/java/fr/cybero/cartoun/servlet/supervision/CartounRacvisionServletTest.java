/*
 * Runs the supervision report end to end against real local services. An in-memory LDAP directory
 * is started once for the class, and its address, base and manager credentials are published as
 * JVM-wide system properties, which the LDAP check reads. Before each test, the Nuxeo session, a
 * directory locator and a portal status service are registered with Locator, and the plug-in is
 * initialised on a shared portlet context. The report test drives the servlet with a GET and
 * matches the XML text, while the failure tests run one check each through assertState after
 * making one dependency fail.
 */
package fr.cybero.cartoun.servlet.supervision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.cybero.cartoun.plugin.supervision.CartounRacvisionPlugin;
import fr.cybero.cartoun.racvisiontest.LDAPCartounRacvisionTest;
import fr.cybero.cartoun.racvisiontest.NuxeoRacvisionTest;
import fr.cybero.cartoun.racvisiontest.StatusServiceRacvisionTest;
import fr.cybero.portail.cms.nuxeo.api.NuxeoController;
import fr.edu.toulouse.commons.racvision.report.TestResultStateEnum;
import fr.edu.toulouse.commons.racvision.test.RacVisionTest;
import fr.edu.toulouse.commons.racvision.test.State;

import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.nuxeo.ecm.automation.client.OperationRequest;
import org.nuxeo.ecm.automation.client.Session;
import org.osivia.portal.api.customization.CustomizationModulesRepository;
import org.osivia.portal.api.directory.IDirectoryServiceLocator;
import org.osivia.portal.api.locator.Locator;
import org.osivia.portal.api.status.IStatusService;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.util.StreamUtils;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

/**
 * The supervision plug-in and servlet on the stand-in portal, with an in-memory LDAP server and Nuxeo repository.
 */
public class CartounRacvisionServletTest {

    /**
     * Shared by every test in the class: it is started before the first test and shut down after
     * the last.
     */
    private static InMemoryDirectoryServer ldap;

    /**
     * URLs that the status service reports as unavailable. JUnit builds a new instance per test,
     * so this set starts empty and every server counts as available unless a test adds its URL.
     */
    private final Set<String> unavailableServers = new HashSet<String>();
    /**
     * The same context is handed to the plug-in in setUp and expected back from the servlet.
     */
    private final MockPortletContext portletContext = new MockPortletContext();


    @BeforeClass
    public static void startLdap() throws Exception {
        // The base DN matches ldapAA.base below. The extra bind credentials let the manager DN
        // authenticate even though no entry exists for it in the directory.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=cartoun,dc=fr");
        config.addAdditionalBindCredentials("cn=admin", "secret");
        ldap = new InMemoryDirectoryServer(config);
        ldap.startListening();
        // These properties are how the LDAP check finds the server. ldap.port takes the port the
        // server actually bound, since none is configured.
        System.setProperty("ldap.host", "localhost");
        System.setProperty("ldap.port", String.valueOf(ldap.getListenPort()));
        System.setProperty("ldap.manager.dn", "cn=admin");
        System.setProperty("ldap.manager.pswd", "secret");
        System.setProperty("ldapAA.base", "dc=cartoun,dc=fr");
        // This is the CMS server URL that statusCheckReportsTheCmsServerUnavailable marks as down.
        System.setProperty("nuxeo.url", "http://localhost:8081/nuxeo");
    }

    @AfterClass
    public static void stopLdap() {
        // Passing true also closes any client connections still open.
        ldap.shutDown(true);
    }

    @Before
    public void setUp() throws Exception {
        // Registered again before each test, so the failing session that
        // nuxeoChecksAreCriticalWhenTheQueryFails installs does not carry over into the others.
        Locator.register(NuxeoController.SESSION_SERVICE_NAME, new Session());
        Locator.register("osivia:service=DirectoryServiceLocator", new IDirectoryServiceLocator() {
        });
        // Reports a URL as available unless it is in unavailableServers. The lambda reads the set
        // at call time, so URLs added after setUp still count.
        Locator.register("osivia:service=StatusServices", (IStatusService) url -> !this.unavailableServers.contains(url));

        this.portletContext.setAttribute("CustomizationModulesRepository", new CustomizationModulesRepository());
        // Initialising the plug-in with this context is what the first test expects to find again
        // on CartounRacvisionServlet.
        new CartounRacvisionPlugin().init(new MockPortletConfig(this.portletContext, "cartoun-supervision-plugin"));
    }


    @Test
    public void pluginInitHandsItsPortletContextToTheServlet() {
        // assertSame requires the very same instance, not just an equal one.
        assertSame(this.portletContext, CartounRacvisionServlet.getPortletContext());
    }

    @Test
    public void reportHoldsApplicationMetadataAndTheFourChecks() throws Exception {
        CartounRacvisionServlet servlet = new CartounRacvisionServlet();
        servlet.init(new MockServletConfig());
        MockHttpServletResponse response = new MockHttpServletResponse();

        servlet.service(new MockHttpServletRequest("GET", "/racvision"), response);

        String report = response.getContentAsString();
        // The (?s) flag lets .* span the report's newlines. periodStart must be four digits, two
        // dash-separated pairs of digits, a T, then eight digits or colons. periodEnd must be
        // empty.
        assertTrue(report, report.matches("(?s).*<application id=\"cartoun\" name=\"Cartoun\" description=\"Cartographie des usages du numérique\" "
                + "version=\"1.0\" periodStart=\"\\d{4}-\\d\\d-\\d\\dT[0-9:]{8}\" periodEnd=\"\" />.*"));
        assertTrue(report, report.contains("<test id=\"nuxeoTest\" required=\"true\" description=\"Test de connexion à Nuxeo et exécution d'une requête\" "
                + "state=\"OK\" message=\"\" />"));
        // Only the opening of the ES check is pinned, so its description, state and message are
        // left free.
        assertTrue(report, report.contains("<test id=\"nuxeoTestES\" required=\"true\""));
        assertTrue(report, report.contains("<test id=\"ldapTest\" required=\"true\" description=\"Connexion au serveur LDAP\" state=\"OK\""));
        assertTrue(report, report.contains("<test id=\"statusService\" required=\"true\" description=\"Status retourné par le portail\" state=\"OK\""));
        // Counts occurrences by splitting: four "<test " openings cut the text into five pieces,
        // so length minus one gives 4.
        assertEquals(4, report.split("<test ").length - 1);
        // With no critical check, split returns the whole report as one piece, which gives 0.
        assertEquals(0, report.split("state=\"CRIT\"").length - 1);
    }

    @Test
    public void ldapCheckIsCriticalWhenTheServerDoesNotAnswerOrSettingsAreMissing() throws Exception {
        // Starts and then stops a throwaway server to obtain a port on which nothing listens, so
        // the connection attempt fails.
        InMemoryDirectoryServer stopped = new InMemoryDirectoryServer("dc=cartoun,dc=fr");
        stopped.startListening();
        String stoppedPort = String.valueOf(stopped.getListenPort());
        stopped.shutDown(true);
        // Keeps the real port so the finally block can restore it for later tests.
        String port = System.getProperty("ldap.port");
        try {
            System.setProperty("ldap.port", stoppedPort);
            // A fresh check is loaded after each property change because the check reads its
            // settings only when its class loads.
            assertState(TestResultStateEnum.CRIT, "Impossible de se connecter à l'annuaire LDAP", freshLdapCheck());

            // Only the host and base are removed, so the expected message lists just those two, in
            // that order.
            System.clearProperty("ldap.host");
            System.clearProperty("ldapAA.base");
            assertState(TestResultStateEnum.CRIT, "Au moins un paramètre attendu par la méthode est absent, le test n'a pu être réalisé. "
                    + "Paramètre(s) manquant(s) : ldap.host, ldapAA.base.", freshLdapCheck());
        } finally {
            // Restores the JVM-wide properties, because the class-level server keeps running for
            // the remaining tests.
            System.setProperty("ldap.port", port);
            System.setProperty("ldap.host", "localhost");
            System.setProperty("ldapAA.base", "dc=cartoun,dc=fr");
        }
    }

    @Test
    public void nuxeoChecksAreCriticalWhenTheQueryFails() {
        // Replaces the session for this test only. Every request creation throws, and the
        // operation id in the exception message shows up in the check's message.
        Locator.register(NuxeoController.SESSION_SERVICE_NAME, new Session() {
            @Override
            public OperationRequest newRequest(String operationId) {
                throw new IllegalStateException(operationId + " refused");
            }
        });

        // The second constructor argument selects the operation: false gives Document.Query and
        // true gives Document.QueryES, as the two messages show.
        assertState(TestResultStateEnum.CRIT, "Exécution de la requête Nuxeo impossible : Document.Query refused",
                new NuxeoRacvisionTest(this.portletContext, false, "nuxeoTest", true, "Nuxeo", true));
        assertState(TestResultStateEnum.CRIT, "Exécution de la requête Nuxeo impossible : Document.QueryES refused",
                new NuxeoRacvisionTest(this.portletContext, true, "nuxeoTestES", true, "Nuxeo ES", true));
    }

    @Test
    public void statusCheckReportsTheCmsServerUnavailable() {
        // This is the same URL that nuxeo.url was set to in startLdap.
        this.unavailableServers.add("http://localhost:8081/nuxeo");

        assertState(TestResultStateEnum.CRIT, "Le portail signale le serveur CMS http://localhost:8081/nuxeo indisponible.",
                new StatusServiceRacvisionTest(this.portletContext, "statusService", true, "Status", false));
    }


    /**
     * Runs the check and inspects only its first result.
     */
    private static void assertState(TestResultStateEnum expected, String message, RacVisionTest test) {
        State state = test.run().get(0).getState();
        assertEquals(expected, state.getState());
        assertEquals(message, state.getMessage());
    }

    /** The LDAP check reads its settings when its class loads: a new loader loads it again. */
    private static RacVisionTest freshLdapCheck() throws Exception {
        final String name = LDAPCartounRacvisionTest.class.getName();
        // Delegates every class except the LDAP check to the test's own loader. Because
        // RacVisionTest stays shared, the cast on the returned instance still works.
        ClassLoader loader = new ClassLoader(CartounRacvisionServletTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                if (!name.equals(className)) {
                    return super.loadClass(className, resolve);
                }
                try {
                    // Reads the compiled class bytes through the parent and defines them in this
                    // loader. The result is a separate class, whose static initialisation reads
                    // the current system properties again.
                    byte[] bytes = StreamUtils.copyToByteArray(this.getParent().getResourceAsStream(name.replace('.', '/') + ".class"));
                    return this.defineClass(name, bytes, 0, bytes.length);
                } catch (java.io.IOException e) {
                    // An I/O failure while reading the bytes is rethrown as
                    // ClassNotFoundException, with the original as cause.
                    throw new ClassNotFoundException(name, e);
                }
            }
        };
        // The id, required flag and description match the ldapTest entry expected in the report.
        return (RacVisionTest) loader.loadClass(name).getConstructor(String.class, boolean.class, String.class, boolean.class)
                .newInstance("ldapTest", true, "Connexion au serveur LDAP", true);
    }

}
