/*
 * Runs the generator portlet end to end in one JVM: an in-memory LDAP server gets the base entries
 * named in generator.properties, a Nuxeo Session is registered in the Locator, and a Spring
 * DispatcherPortlet is driven through mock render and action requests. The calls go in order:
 * admin render, save, render again, generate, count what was written to Nuxeo and LDAP, purge,
 * then list what LDAP still holds. All requests share one PortalWindow. The LDAP system properties
 * and the Locator entry are set before the portlet is initialised.
 */
package fr.cybero.cartoun.example;

import fr.cybero.cartoun.generator.model.Configuration;
import fr.cybero.portail.cms.nuxeo.api.NuxeoController;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.portlet.ActionRequest;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;

import org.apache.commons.lang.StringUtils;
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
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

/**
 * Example for 003_generator: deploys the generator portlet on spring-test's portlet mocks, with UnboundID's
 * in-memory LDAP server and the stand-in Nuxeo repository; saves the configuration given on the command line
 * (name=value form fields, e.g. "poolsCount=3 usersCount="), generates, then purges.
 */
public class GeneratorExample {

    public static void main(String[] args) throws Exception {
        // LDAP server, with the base entries of generator.properties
        Properties properties = new Properties();
        // The properties file is looked up on the classpath, so it must be packaged with this
        // module or one of its dependencies.
        InputStream in = GeneratorExample.class.getClassLoader().getResourceAsStream("generator.properties");
        properties.load(in);
        in.close();
        String profilesBaseDn = properties.getProperty("generator.profiles.baseDn");
        String usersBaseDn = properties.getProperty("generator.users.baseDn");
        // The parent of the users base is taken as the directory root: everything after the first
        // comma, so "ou=users,dc=cartoun,dc=fr" gives "dc=cartoun,dc=fr". The profiles base must
        // sit directly under the same root for its add below to succeed.
        String baseDn = StringUtils.substringAfter(usersBaseDn, ",");

        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDn);
        // The same DN and password are published as the manager credentials below, so the portlet
        // side can bind with them.
        config.addAdditionalBindCredentials("cn=admin", "secret");
        // With no schema, the server checks no object classes or attributes, so any entries the
        // generator writes are accepted as they are.
        config.setSchema(null);
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
        // The port is read back with getListenPort rather than fixed here.
        ldap.startListening();
        // Entries are added parent first, because the in-memory server only accepts an entry whose
        // parent already exists.
        ldap.add("dn: " + baseDn, "objectClass: domain");
        ldap.add("dn: " + profilesBaseDn, "objectClass: organizationalUnit");
        ldap.add("dn: " + usersBaseDn, "objectClass: organizationalUnit");
        System.setProperty("ldap.host", "localhost");
        System.setProperty("ldap.port", String.valueOf(ldap.getListenPort()));
        System.setProperty("ldap.manager.dn", "cn=admin");
        System.setProperty("ldap.manager.pswd", "secret");
        System.out.println("LDAP server on localhost:" + ldap.getListenPort());

        // Nuxeo repository
        Session nuxeo = new Session();
        // NuxeoController looks the session up under this name, and the same object is queried
        // directly after generation, so documents the portlet creates through the controller show
        // up in that query.
        Locator.register(NuxeoController.SESSION_SERVICE_NAME, nuxeo);

        // Portlet
        MockPortletContext portletContext = new MockPortletContext("003_generator/src/main/webapp", new FileSystemResourceLoader());
        DispatcherPortlet portlet = new DispatcherPortlet();
        // With the portlet name "generator", DispatcherPortlet loads its context from
        // /WEB-INF/generator-portlet.xml by Spring's default naming.
        portlet.init(new MockPortletConfig(portletContext, "generator"));
        // One window object is put on every request, so any state the portlet keeps on the window
        // carries over from one request to the next.
        PortalWindow window = new PortalWindow();

        // ADMIN view
        print("ADMIN view", render(portlet, window));

        // Save
        MockActionRequest save = new MockActionRequest(new PortletMode("admin"));
        // Spring Portlet MVC matches action handlers on this parameter, so "save" selects the save
        // handler.
        save.setParameter(ActionRequest.ACTION_NAME, "save");
        for (String arg : args) {
            // Each argument is split at its first "=": "poolsCount=3" sets poolsCount to "3", and
            // "usersCount=" sets usersCount to an empty value. A repeated name replaces the
            // earlier value, so the last one wins.
            save.setParameter(StringUtils.substringBefore(arg, "="), StringUtils.substringAfter(arg, "="));
        }
        MockActionResponse response = action(portlet, window, save);
        // Prints the portlet mode the save handler asked for on its response.
        System.out.println("Saved, next mode: " + response.getPortletMode());
        print("ADMIN view after save", render(portlet, window));

        // Generate
        MockActionRequest generate = new MockActionRequest(PortletMode.VIEW);
        generate.setParameter(ActionRequest.ACTION_NAME, "generate");
        action(portlet, window, generate);
        Map<String, Integer> types = new TreeMap<String, Integer>();
        // The query runs on the registered session directly, not through the portlet, so it counts
        // every document in the repository.
        Documents documents = (Documents) nuxeo.newRequest("Document.Query").set("query", "SELECT * FROM Document").execute();
        for (Document document : documents.list()) {
            Integer count = types.get(document.getType());
            // On the first document of a type the map has no count yet, so it starts at 1. The
            // TreeMap prints the types in alphabetical order.
            types.put(document.getType(), count == null ? 1 : count + 1);
        }
        System.out.println("Nuxeo documents by type: " + types);
        // SearchScope.ONE counts only the direct children of each base, not the base entry itself
        // or deeper entries.
        System.out.println("LDAP profiles: " + ldap.search(profilesBaseDn, SearchScope.ONE, "(objectClass=*)").getEntryCount());
        System.out.println("LDAP users: " + ldap.search(usersBaseDn, SearchScope.ONE, "(objectClass=*)").getEntryCount());

        // Purge
        MockActionRequest purge = new MockActionRequest(PortletMode.VIEW);
        purge.setParameter(ActionRequest.ACTION_NAME, "purge");
        action(portlet, window, purge);
        System.out.println("After purge:");
        // A subtree search from the root lists every entry that is left, including the root and
        // the two base entries added at startup.
        for (SearchResultEntry entry : ldap.search(baseDn, SearchScope.SUB, "(objectClass=*)").getSearchEntries()) {
            System.out.println("  " + entry.getDN());
        }

        portlet.destroy();
        // The true argument also closes client connections that are still open.
        ldap.shutDown(true);
    }


    private static Configuration render(DispatcherPortlet portlet, PortalWindow window) throws Exception {
        // The request is always in admin mode, so this returns the configuration shown by the
        // admin view.
        MockRenderRequest request = new MockRenderRequest(new PortletMode("admin"));
        request.setAttribute(WindowFactory.WINDOW_ATTRIBUTE, window);
        portlet.render(request, new MockRenderResponse());
        System.out.println("View: " + request.getAttribute(ViewRendererServlet.VIEW_ATTRIBUTE));
        // DispatcherPortlet exposes the resolved view and the model as request attributes for
        // ViewRendererServlet. The mock context only records the include, so the attributes can be
        // read back after render returns.
        return (Configuration) ((Map<?, ?>) request.getAttribute(ViewRendererServlet.MODEL_ATTRIBUTE)).get("configuration");
    }

    /**
     * The request is typed PortletRequest but cast to MockActionRequest, so only mock action
     * requests can be passed.
     */
    private static MockActionResponse action(DispatcherPortlet portlet, PortalWindow window, PortletRequest request) throws Exception {
        request.setAttribute(WindowFactory.WINDOW_ATTRIBUTE, window);
        MockActionResponse response = new MockActionResponse();
        portlet.processAction((MockActionRequest) request, response);
        return response;
    }

    private static void print(String title, Configuration configuration) {
        System.out.println(title + ": academies " + configuration.getAcademies().size() + ", pools " + configuration.getPoolsCount()
                + ", institutions " + configuration.getInstitutionsCount() + ", users " + configuration.getUsersCount() + ", folders "
                + configuration.getFoldersCount() + ", activities " + configuration.getActivitiesCount() + ", referrers "
                + configuration.getReferrersCount() + ", profiles base " + configuration.getProfilesBaseDn() + ", users base "
                + configuration.getUsersBaseDn());
    }

}
