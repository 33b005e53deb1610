/*
 * Hosts the plug-in tests. It registers portal services in Locator: a Nuxeo session, a URL
 * factory, an internationalization service, a directory backed by the persons map, and a menubar
 * service that returns the share dropdown. It then initializes CartounPlugin on a portlet context
 * that holds a customization repository. customize replays the CMS customization to read what the
 * plug-in registered. create builds documents together with their ancestors. menubar passes a list
 * of plain items through every registered menubar module.
 */
package fr.cybero.cartoun.plugin;

import fr.cybero.portail.cms.nuxeo.api.NuxeoController;
import fr.cybero.portail.cms.nuxeo.api.domain.AbstractPluginPortlet;
import fr.cybero.portail.cms.nuxeo.api.domain.IMenubarModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.nuxeo.ecm.automation.client.Session;
import org.nuxeo.ecm.automation.client.adapters.DocumentService;
import org.nuxeo.ecm.automation.client.model.Document;
import org.nuxeo.ecm.automation.client.model.PathRef;
import org.nuxeo.ecm.automation.client.model.PropertyMap;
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
import org.osivia.portal.api.urls.IPortalUrlFactory;
import org.osivia.portal.core.cms.CMSServiceCtx;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;

/**
 * Test host: the stand-in portal's services, a fresh Nuxeo repository and directory, and the plug-in deployed
 * from its web application.
 */
class CartounPortal {

    final Session nuxeo = new Session();
    final Map<String, DirectoryPerson> persons = new HashMap<String, DirectoryPerson>();
    final MenubarDropdown share = new MenubarDropdown("SHARE");
    final CustomizationModulesRepository repository = new CustomizationModulesRepository();
    final MockPortletContext portletContext = new MockPortletContext("src/main/webapp", new FileSystemResourceLoader());
    final CartounPlugin plugin = new CartounPlugin();

    CartounPortal() throws Exception {
        Locator.register(NuxeoController.SESSION_SERVICE_NAME, this.nuxeo);
        // Only type and cmsPath are used. A share link for /_webid_/unum_42 becomes the localhost
        // portal base, then share, then that path, which is the form the share tests expect.
        Locator.register("osivia:service=UrlFactory",
                (IPortalUrlFactory) (portalControllerContext, ref, params, cmsPath, type) -> "http://localhost/portal/" + type + cmsPath);
        Locator.register("osivia:service=InternationalizationService", (IInternationalizationService) BundleFactory::new);
        // Persons are looked up in the map at call time, so persons added after construction are
        // still found. An unknown name gives null.
        Locator.register("osivia:service=DirectoryService", (IDirectoryService) this.persons::get);
        // Only the id SHARE yields a dropdown; any other id gives null.
        Locator.register("osivia:service=MenubarService",
                (IMenubarService) (portalControllerContext, id) -> "SHARE".equals(id) ? this.share : null);

        // Set before init, so the plug-in registers its modules in this repository.
        this.portletContext.setAttribute("CustomizationModulesRepository", this.repository);
        this.plugin.init(new MockPortletConfig(this.portletContext, "cartoun-plugin"));
    }

    /** Runs the CMS customization, as the portal does, and returns the customized attributes. */
    Map<String, Object> customize() {
        // Each call starts from a new attribute map, so the result holds only what this
        // customization run adds.
        CustomizationContext context = new CustomizationContext(new HashMap<String, Object>(), Locale.FRENCH);
        this.repository.customize(AbstractPluginPortlet.CUSTOMIZATION_ID, context);
        return context.getAttributes();
    }

    /** Creates a document, its missing ancestors as folders. */
    Document create(String path, String type, String... properties) throws Exception {
        DocumentService documentService = this.nuxeo.getAdapter(DocumentService.class);
        Document parent = documentService.getRootDocument();
        // For example, /academie-001/sap/dap-1 gives academie-001, sap and dap-1. The loop walks
        // the first two, and the last one names the new document.
        String[] names = path.substring(1).split("/");
        for (int i = 0; i < names.length - 1; i++) {
            // Under the root, the empty prefix prevents a double slash.
            String parentPath = ("/".equals(parent.getPath()) ? "" : parent.getPath()) + "/" + names[i];
            try {
                parent = documentService.getDocument(new PathRef(parentPath));
            } catch (Exception e) {
                // Any failure of the lookup is taken to mean the folder is absent, so a Folder is
                // created in its place.
                parent = documentService.createDocument(parent, "Folder", names[i], new PropertyMap());
            }
        }
        PropertyMap map = new PropertyMap();
        // Properties are read as key and value pairs. An odd count makes the last key throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < properties.length; i += 2) {
            map.set(properties[i], properties[i + 1]);
        }
        return documentService.createDocument(parent, type, names[names.length - 1], map);
    }

    /** Adapts a content menubar of the given items with each registered menubar module; returns the item ids. */
    List<MenubarItem> menubar(Document document, String... ids) throws Exception {
        CMSServiceCtx ctx = new CMSServiceCtx();
        ctx.setDoc(document);
        ctx.setRequest(new MockRenderRequest());
        ctx.setResponse(new MockRenderResponse());
        List<MenubarItem> menubar = new ArrayList<MenubarItem>();
        for (String id : ids) {
            // Each item carries only its id, also used as its title; every other field is null or
            // 0.
            menubar.add(new MenubarItem(id, id, null, null, 0, null, null, null, null));
        }
        @SuppressWarnings("unchecked")
        List<IMenubarModule> modules = (List<IMenubarModule>) this.customize().get(AbstractPluginPortlet.ATTRIBUTE_MENUBARS);
        for (IMenubarModule module : modules) {
            // Every module adapts the same list in place, in registration order, so the caller
            // gets the list as the last module leaves it.
            module.adaptContentMenuBar(ctx, menubar, null, null);
        }
        return menubar;
    }

    static List<String> ids(List<MenubarItem> menubar) {
        List<String> ids = new ArrayList<String>();
        for (MenubarItem item : menubar) {
            ids.add(item.getId());
        }
        return ids;
    }

    static List<String> list(String... values) {
        return Arrays.asList(values);
    }

}
