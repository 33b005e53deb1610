/*
 * Starts the supervision servlet against an empty in-memory LDAP directory and registers the
 * portal services it looks up in the Locator, with the Nuxeo server URL and LDAP settings given as
 * system properties. The plug-in is initialised first with a mock portlet context holding a
 * customization modules repository, and the servlet's static portlet context is then compared with
 * it. A GET on /racvision is serviced last and the response body is printed. Command-line
 * arguments decide which server URLs the status service reports as down.
 */
package fr.cybero.cartoun.example;

import fr.cybero.cartoun.plugin.supervision.CartounRacvisionPlugin;
import fr.cybero.cartoun.servlet.supervision.CartounRacvisionServlet;
import fr.cybero.portail.cms.nuxeo.api.NuxeoController;

import java.util.Arrays;
import java.util.List;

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

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

/**
 * Example for 002_cartoun: starts the LDAP server, the supervision plug-in with a portlet context, and prints the
 * report of a GET on the supervision servlet. Arguments: the CMS server URLs that the portal's status service
 * reports unavailable (none by default; the CMS server is http://localhost:8081/nuxeo).
 */
public class SupervisionExample {

    public static void main(String[] args) throws Exception {
        // LDAP server
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=cartoun,dc=fr");
        config.addAdditionalBindCredentials("cn=admin", "secret");
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
        ldap.startListening();
        System.setProperty("ldap.host", "localhost");
        System.setProperty("ldap.port", String.valueOf(ldap.getListenPort()));
        System.setProperty("ldap.manager.dn", "cn=admin");
        System.setProperty("ldap.manager.pswd", "secret");
        System.setProperty("ldapAA.base", "dc=cartoun,dc=fr");
        System.setProperty("nuxeo.url", "http://localhost:8081/nuxeo");
        System.out.println("LDAP server on localhost:" + ldap.getListenPort());

        // Portal services and Nuxeo repository
        final List<String> unavailableServers = Arrays.asList(args);
        Locator.register(NuxeoController.SESSION_SERVICE_NAME, new Session());
        // The anonymous class adds no methods of its own, so only the interface's own behaviour is
        // registered.
        Locator.register("osivia:service=DirectoryServiceLocator", new IDirectoryServiceLocator() {
        });
        Locator.register("osivia:service=StatusServices", (IStatusService) url -> !unavailableServers.contains(url));

        // Supervision plug-in
        MockPortletContext portletContext = new MockPortletContext();
        // NuxeoController reads the repository from the portlet context under this same attribute
        // name.
        portletContext.setAttribute("CustomizationModulesRepository", new CustomizationModulesRepository());
        new CartounRacvisionPlugin().init(new MockPortletConfig(portletContext, "cartoun-supervision-plugin"));
        // Prints true when the servlet's static context is the exact object handed to the plug-in.
        System.out.println("Servlet's portlet context is the plug-in's: " + (CartounRacvisionServlet.getPortletContext() == portletContext));

        // GET /racvision
        CartounRacvisionServlet servlet = new CartounRacvisionServlet();
        servlet.init(new MockServletConfig());
        MockHttpServletResponse response = new MockHttpServletResponse();
        // service dispatches on the request's method, here GET.
        servlet.service(new MockHttpServletRequest("GET", "/racvision"), response);
        // The body is decoded with the response's character encoding.
        System.out.println(response.getContentAsString());

        ldap.shutDown(true);
    }

}
