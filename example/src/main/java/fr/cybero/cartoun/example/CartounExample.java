/*
 * Seeds a Nuxeo repository through the automation client Session with two academy domains, "01"
 * and "02". Each domain gets bassin and circonscription structures, a service, a folder and two
 * UsageNum documents, one of them shareable. Directory, URL, internationalization and menubar
 * services are registered in the Locator. CartounPlugin and RegionsCustomizer are then initialized
 * on one MockPortletContext, whose CustomizationModulesRepository is shared by both. One CMS
 * customization run fills an attributes map, and every later step reads that map: menubar modules,
 * the "cartography" tab group, the first domain contextualization and each fragment module. The
 * run ends with the circonscription command, the regions customization and destroy, printing the
 * names still registered.
 */
package fr.cybero.cartoun.example;

import fr.cybero.cartoun.customizer.regions.RegionsCustomizer;
import fr.cybero.cartoun.plugin.CartounPlugin;
import fr.cybero.cartoun.plugin.util.CircoListCommand;
import fr.cybero.portail.cms.nuxeo.api.NuxeoController;
import fr.cybero.portail.cms.nuxeo.api.domain.AbstractPluginPortlet;
import fr.cybero.portail.cms.nuxeo.api.domain.FragmentType;
import fr.cybero.portail.cms.nuxeo.api.domain.IMenubarModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.nuxeo.ecm.automation.client.Session;
import org.nuxeo.ecm.automation.client.adapters.DocumentService;
import org.nuxeo.ecm.automation.client.model.Document;
import org.nuxeo.ecm.automation.client.model.Documents;
import org.nuxeo.ecm.automation.client.model.PropertyMap;
import org.osivia.portal.api.context.PortalControllerContext;
import org.osivia.portal.api.customization.CustomizationContext;
import org.osivia.portal.api.customization.CustomizationModulesRepository;
import org.osivia.portal.api.directory.IDirectoryService;
import org.osivia.portal.api.directory.entity.DirectoryPerson;
import org.osivia.portal.api.internationalization.BundleFactory;
import org.osivia.portal.api.internationalization.IInternationalizationService;
import org.osivia.portal.api.locator.Locator;
import org.osivia.portal.api.menubar.IMenubarService;
import org.osivia.portal.api.menubar.MenubarDropdown;
import org.osivia.portal.api.menubar.MenubarItem;
import org.osivia.portal.api.theming.IRenderedRegions;
import org.osivia.portal.api.theming.TabGroup;
import org.osivia.portal.api.urls.IPortalUrlFactory;
import org.osivia.portal.api.windows.PortalWindow;
import org.osivia.portal.api.windows.WindowFactory;
import org.osivia.portal.core.cms.CMSServiceCtx;
import org.osivia.portal.core.cms.DomainContextualization;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;

/**
 * Example for 001_cartoun: seeds a Nuxeo repository with two academies, deploys the CMS plug-in and the regions
 * customizer on the stand-in portal, and prints what they do. Argument: the user's academy code (default 01); the
 * system property acrennes.sites.cartoun.facebook.app.id adds the Facebook share link.
 */
public class CartounExample {

    public static void main(String[] args) throws Exception {
        // The first argument is stored as the user's academy code, with "01" as the default. It
        // should match one of the two codes seeded below.
        String userAcademy = args.length > 0 ? args[0] : "01";

        // Nuxeo repository
        Session nuxeo = new Session();
        Locator.register(NuxeoController.SESSION_SERVICE_NAME, nuxeo);
        DocumentService documentService = nuxeo.getAdapter(DocumentService.class);
        for (String code : new String[]{"01", "02"}) {
            // Builds names by concatenation. For code "01" this gives the domain name
            // "academie-001", the title "ACA-01" and the webid "aca_01", which is why later paths
            // use "/academie-001".
            Document domain = create(documentService, documentService.getRootDocument(), "Domain", "academie-0" + code, "ACA-" + code, "aca_" + code);
            // The two Structures folders pass a null webId, so create sets only their title.
            Document bapes = create(documentService, domain, "Structures", "bapes", "Bapes", null);
            Document circos = create(documentService, domain, "Structures", "circos", "Circonscriptions", null);
            for (int i = 1; i <= 2; i++) {
                // With code "02" and i = 1, this gives the title "Bassin 01 (02)" and the webid
                // "bape_021". Codes and indexes never collide across academies.
                create(documentService, bapes, "ENTbape", "bape-" + i, "Bassin 0" + i + " (" + code + ")", "bape_" + code + i);
                create(documentService, circos, "ENTCirco", "circo-" + i, "Circonscription " + i + " (" + code + ")", "circo_" + code + i);
            }
            Document service = create(documentService, domain, "UsageNumServiceMetier", "sap", "Académie " + code, "sun_" + code);
            Document folder = create(documentService, service, "UsageNumDossier", "dap-1", "DAP 01", "dun_" + code);
            create(documentService, folder, "UsageNum", "act-1", "Mon usage " + code, "unum_" + code);
            // Created directly rather than through create, because create sets only dc:title and
            // ttc:webid. This document also needs unum:shareable set to "true", which separates
            // act-2 from act-1 in the menubar step.
            documentService.createDocument(folder, "UsageNum", "act-2", new PropertyMap().set("dc:title", "Usage partagé " + code)
                    .set("ttc:webid", "unum_shared_" + code).set("unum:shareable", "true"));
        }

        // Portal services
        Map<String, DirectoryPerson> persons = new HashMap<String, DirectoryPerson>();
        DirectoryPerson person = new DirectoryPerson("jdupont", "Jean Dupont", "jdupont@example.org");
        person.getExtraProperties().put("codeAcademie", userAcademy);
        persons.put(person.getUid(), person);
        // One dropdown instance is kept so the menubar service below hands back this same object
        // for every "SHARE" lookup.
        final MenubarDropdown share = new MenubarDropdown("SHARE");
        Locator.register("osivia:service=UrlFactory",
                (IPortalUrlFactory) (portalControllerContext, ref, params, cmsPath, type) -> "http://localhost:8080/portal/" + type + cmsPath);
        Locator.register("osivia:service=InternationalizationService", (IInternationalizationService) BundleFactory::new);
        // Directory lookups go straight to the map, so any uid other than the single registered
        // one yields null.
        Locator.register("osivia:service=DirectoryService", (IDirectoryService) persons::get);
        // Only the id "SHARE" resolves; any other menubar id returns null.
        Locator.register("osivia:service=MenubarService", (IMenubarService) (portalControllerContext, id) -> "SHARE".equals(id) ? share : null);

        // Deployment
        CustomizationModulesRepository repository = new CustomizationModulesRepository();
        // The base path is resolved by FileSystemResourceLoader against the working directory. The
        // program must therefore be started from the directory that contains 001_cartoun.
        MockPortletContext portletContext = new MockPortletContext("001_cartoun/src/main/webapp", new FileSystemResourceLoader());
        // Stored on the portlet context before either init call. Later customize and getNames
        // calls go through this same repository object.
        portletContext.setAttribute("CustomizationModulesRepository", repository);
        CartounPlugin plugin = new CartounPlugin();
        plugin.init(new MockPortletConfig(portletContext, "cartoun-plugin"));
        RegionsCustomizer customizer = new RegionsCustomizer();
        customizer.init(new MockPortletConfig(portletContext, "cartoun-regions-customizer"));
        System.out.println("Registered modules: " + repository.getNames());

        // CMS customization
        CustomizationContext context = new CustomizationContext(new HashMap<String, Object>(), Locale.FRENCH);
        // A single customization pass fills the context's attributes. The casts and keySet calls
        // that follow assume each key was set; a missing key throws NullPointerException.
        repository.customize(AbstractPluginPortlet.CUSTOMIZATION_ID, context);
        Map<String, Object> attributes = context.getAttributes();
        System.out.println("Document types: " + ((Map<?, ?>) attributes.get(AbstractPluginPortlet.ATTRIBUTE_DOC_TYPES)).keySet());
        @SuppressWarnings("unchecked")
        List<FragmentType> fragmentTypes = (List<FragmentType>) attributes.get(AbstractPluginPortlet.ATTRIBUTE_FRAGMENT_TYPES);
        for (FragmentType type : fragmentTypes) {
            System.out.println("Fragment type: " + type.getKey() + " \"" + type.getLabel() + "\"");
        }
        System.out.println("Tab groups: " + ((Map<?, ?>) attributes.get(AbstractPluginPortlet.ATTRIBUTE_TAB_GROUPS)).keySet());
        System.out.println("Menubar modules: " + attributes.get(AbstractPluginPortlet.ATTRIBUTE_MENUBARS));

        // Content menubar
        for (String path : new String[]{"/academie-001/sap/dap-1/act-2", "/academie-001/sap/dap-1/act-1"}) {
            List<MenubarItem> menubar = new ArrayList<MenubarItem>();
            for (String id : new String[]{"EDIT", "LOCK_URL", "SHARE_BY_EMAIL"}) {
                // Each item uses its id as both of the first two arguments, and every other field
                // is null or 0.
                menubar.add(new MenubarItem(id, id, null, null, 0, null, null, null, null));
            }
            System.out.println("Menubar of " + path + " before: " + menubar);
            // A new CMSServiceCtx per path, so the fetched document and the request of one path
            // are not reused for the next.
            CMSServiceCtx ctx = new CMSServiceCtx();
            ctx.setDoc(nuxeo.fetch(path));
            ctx.setRequest(new MockRenderRequest());
            ctx.setResponse(new MockRenderResponse());
            @SuppressWarnings("unchecked")
            List<IMenubarModule> modules = (List<IMenubarModule>) attributes.get(AbstractPluginPortlet.ATTRIBUTE_MENUBARS);
            for (IMenubarModule module : modules) {
                // Every module receives the same list in turn, so a later module sees the
                // additions or removals of earlier ones.
                module.adaptContentMenuBar(ctx, menubar, null, null);
            }
            System.out.println("Menubar of " + path + " after: ");
            for (MenubarItem item : menubar) {
                System.out.println("  " + item);
            }
        }

        // Cartography tab, for the user
        MockHttpServletRequest httpRequest = new MockHttpServletRequest();
        // The principal name matches the uid key held by the directory map registered above.
        httpRequest.setUserPrincipal(() -> "jdupont");
        MockRenderRequest request = new MockRenderRequest();
        request.setAttribute(PortalControllerContext.HTTP_SERVLET_REQUEST_ATTRIBUTE, httpRequest);
        PortalWindow window = new PortalWindow();
        // The base path is kept on the window and reused by the fragment requests further down.
        window.setProperty("osivia.cms.basePath", "/academie-001/sap");
        request.setAttribute(WindowFactory.WINDOW_ATTRIBUTE, window);
        PortalControllerContext portalControllerContext = new PortalControllerContext(portletContext, request, new MockRenderResponse());
        // A missing "cartography" key gives a null tab and a NullPointerException on the first
        // contains call.
        TabGroup tab = (TabGroup) ((Map<?, ?>) attributes.get(AbstractPluginPortlet.ATTRIBUTE_TAB_GROUPS)).get("cartography");
        // Checks the first academy's service path, then the second one's, for both contains and
        // maintains.
        for (String path : new String[]{"/academie-001/sap", "/academie-002/sap"}) {
            Document document = nuxeo.fetch(path);
            System.out.println("Cartography tab, " + path + ": contains " + tab.contains(portalControllerContext, document, path, null) + ", maintains "
                    + tab.maintains(portalControllerContext, document, path, null));
        }
        // MockHttpServletRequest.getSession() creates a session if none exists. The printed value
        // is null unless an earlier step stored "webIdACA".
        System.out.println("Session webIdACA: " + httpRequest.getSession().getAttribute("webIdACA"));

        // Domain contextualization
        DomainContextualization contextualization = (DomainContextualization) ((List<?>) attributes
                .get(AbstractPluginPortlet.ATTRIBUTE_DOMAIN_CONTEXTUALIZATIONS)).get(0);
        for (String path : new String[]{"/academie-001", "/default-domain"}) {
            // getDefaultSite is called once per path with the same context, so any difference
            // between the two lines comes from state the module keeps.
            System.out.println("Domain " + path + " contextualized: " + contextualization.contextualize(portalControllerContext, path) + ", default site "
                    + contextualization.getDefaultSite(portalControllerContext));
        }

        // Fragments, on a page of /academie-001
        for (FragmentType type : fragmentTypes) {
            // A fresh request per fragment keeps attributes set by one doView from showing up for
            // the next. The same HTTP request and window keep the user and base path.
            request = new MockRenderRequest();
            request.setAttribute(PortalControllerContext.HTTP_SERVLET_REQUEST_ATTRIBUTE, httpRequest);
            request.setAttribute(WindowFactory.WINDOW_ATTRIBUTE, window);
            type.getModule().doView(new PortalControllerContext(portletContext, request, new MockRenderResponse()));
            // Attributes that a module does not set print as null.
            System.out.println("Fragment " + type.getKey() + " (" + type.getModule().getViewJSPName() + ".jsp): selector " + request.getAttribute("selectorId")
                    + ", choices " + request.getAttribute("choices") + ", selected " + request.getAttribute("selected") + ", clean URL "
                    + request.getAttribute("cleanUrl"));
        }

        // Circonscriptions
        Documents circos = (Documents) new NuxeoController(request, null, portletContext).executeNuxeoCommand(new CircoListCommand("/academie-001"));
        System.out.println("Circos of /academie-001: " + circos.list());

        // Regions
        Map<String, Object> regionsAttributes = new HashMap<String, Object>();
        // Each callback only prints, so the output shows which regions the customizer changes,
        // removes or decorates.
        regionsAttributes.put("osivia.customizer.regions.renderedRegions", new IRenderedRegions() {
            @Override
            public void customizeRenderedRegion(String name, String path) {
                System.out.println("Region " + name + ": " + path);
            }

            @Override
            public void removeRenderedRegion(String name) {
                System.out.println("Region " + name + " removed");
            }

            @Override
            public void decoratePortletsRegion(String name, String headerPath, String footerPath) {
                System.out.println("Region " + name + " decorated: " + headerPath + ", " + footerPath);
            }
        });
        repository.customize("osivia.customizer.regions.id", new CustomizationContext(regionsAttributes, Locale.FRENCH));

        // Both modules are destroyed before the final listing, which shows what each left in the
        // repository.
        plugin.destroy();
        customizer.destroy();
        System.out.println("Registered modules after destroy: " + repository.getNames());
    }


    /**
     * Sets dc:title always and ttc:webid only when webId is not null, then creates the document
     * under parent. A null title is passed through unchanged.
     */
    private static Document create(DocumentService documentService, Document parent, String type, String name, String title, String webId) throws Exception {
        PropertyMap properties = new PropertyMap().set("dc:title", title);
        if (webId != null) {
            properties.set("ttc:webid", webId);
        }
        return documentService.createDocument(parent, type, name, properties);
    }

}
