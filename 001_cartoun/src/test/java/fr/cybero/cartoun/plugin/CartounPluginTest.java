/*
 * Exercises the CMS plug-in on a CartounPortal. The tests cover the attributes its customization
 * registers, the share items it adds to content menubars, and the cartography tab's membership
 * rules. They also cover the session academy the tab keeps, domain contextualization, the three
 * fragment modules rendered on a page of /academie-001, and the circo list command. setUp builds a
 * new CartounPortal before each test, with its own Nuxeo session and persons map, so documents and
 * persons added in one test do not carry over to the next.
 */
package fr.cybero.cartoun.plugin;

import static fr.cybero.cartoun.plugin.CartounPortal.ids;
import static fr.cybero.cartoun.plugin.CartounPortal.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.cybero.cartoun.plugin.util.CircoListCommand;
import fr.cybero.portail.cms.nuxeo.api.NuxeoController;
import fr.cybero.portail.cms.nuxeo.api.domain.AbstractPluginPortlet;
import fr.cybero.portail.cms.nuxeo.api.domain.FragmentType;
import fr.cybero.portail.cms.nuxeo.api.domain.IFragmentModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.nuxeo.ecm.automation.client.model.Document;
import org.nuxeo.ecm.automation.client.model.Documents;
import org.osivia.portal.api.context.PortalControllerContext;
import org.osivia.portal.api.directory.entity.DirectoryPerson;
import org.osivia.portal.api.menubar.MenubarItem;
import org.osivia.portal.api.theming.TabGroup;
import org.osivia.portal.api.windows.PortalWindow;
import org.osivia.portal.api.windows.WindowFactory;
import org.osivia.portal.core.cms.DomainContextualization;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;

/**
 * The CMS plug-in deployed on the stand-in portal, without a Facebook app id.
 */
public class CartounPluginTest {

    /**
     * Replaced before every test by setUp.
     */
    private CartounPortal portal;


    @Before
    public void setUp() throws Exception {
        this.portal = new CartounPortal();
    }


    @Test
    public void customizationRegistersTypesFragmentsTabGroupContextualizationAndMenubar() {
        Map<String, Object> attributes = this.portal.customize();

        // The expected string fixes the three document type names and also their order in the map.
        assertEquals("[UsageNumServiceMetier, UsageNumDossier, UsageNum]",
                ((Map<?, ?>) attributes.get(AbstractPluginPortlet.ATTRIBUTE_DOC_TYPES)).keySet().toString());
        List<String> fragments = new ArrayList<String>();
        for (FragmentType type : this.fragmentTypes()) {
            fragments.add(type.getKey() + "=" + type.getLabel());
        }
        // The labels are in French because customize runs the customization with Locale.FRENCH.
        assertEquals(list("bape-selector=Sélecteur de BAPE", "clean-selectors=Effacement des sélecteurs", "webIdACASelector=Sélecteur d'académie"),
                fragments);
        assertTrue(((Map<?, ?>) attributes.get(AbstractPluginPortlet.ATTRIBUTE_TAB_GROUPS)).get("cartography") instanceof TabGroup);
        assertEquals(1, ((List<?>) attributes.get(AbstractPluginPortlet.ATTRIBUTE_DOMAIN_CONTEXTUALIZATIONS)).size());
        // The plug-in registers itself as the first menubar module, which is why the menubar tests
        // can drive it through portal.menubar.
        assertSame(this.portal.plugin, ((List<?>) attributes.get(AbstractPluginPortlet.ATTRIBUTE_MENUBARS)).get(0));
    }

    @Test
    public void contentMenubarSharesShareableActivityWithoutFacebook() throws Exception {
        Document activity = this.portal.create("/academie-001/sap/dap-1/act-1", "UsageNum", "dc:title", "Mon usage", "ttc:webid", "unum_42",
                "unum:shareable", "true");

        // LOCK_URL and SHARE_BY_EMAIL are dropped and EDIT is kept. Four share items follow it,
        // and none of them is SHARE_FB because no app id is set in this JVM.
        List<MenubarItem> menubar = this.portal.menubar(activity, "LOCK_URL", "EDIT", "SHARE_BY_EMAIL");

        assertEquals(list("EDIT", "SHARE_TWITTER", "SHARE_LINKEDIN", "SHARE_VIADEO"), ids(menubar));
        // The share items hang under the dropdown that the portal's menubar service returns for id
        // SHARE.
        assertSame(this.portal.share, menubar.get(1).getParent());
        // The tweet text is the title plus a hashtag, form-encoded (spaces as +, # as %23). The
        // url is the share link that CartounPortal's URL factory builds from type share and path
        // /_webid_/unum_42.
        assertEquals("https://twitter.com/intent/tweet?text=Mon+usage+%23cartoun&url=http://localhost/portal/share/_webid_/unum_42",
                menubar.get(1).getUrl());
        assertEquals("https://partners.viadeo.com/share?url=http://localhost/portal/share/_webid_/unum_42", menubar.get(3).getUrl());
    }

    @Test
    public void contentMenubarOnlyDropsItemsForOtherTypesOrUnshareableActivities() throws Exception {
        Document folder = this.portal.create("/academie-001/sap/dap-1", "UsageNumDossier", "ttc:webid", "dun_1", "unum:shareable", "true");
        Document activity = this.portal.create("/academie-001/sap/dap-1/act-1", "UsageNum", "ttc:webid", "unum_1");

        // Three cases get no share items. The folder is flagged shareable, but it is not a
        // UsageNum. The activity lacks unum:shareable. The null document still has SHARE_BY_EMAIL
        // and LOCK_URL removed.
        assertEquals(list("EDIT"), ids(this.portal.menubar(folder, "LOCK_URL", "EDIT")));
        assertEquals(list("EDIT"), ids(this.portal.menubar(activity, "EDIT", "SHARE_BY_EMAIL")));
        assertEquals(list("EDIT"), ids(this.portal.menubar(null, "SHARE_BY_EMAIL", "EDIT")));
    }

    @Test
    public void cartographyTabHoldsAcademyDocumentsAndKeepsTheUserAcademyService() throws Exception {
        TabGroup tab = (TabGroup) ((Map<?, ?>) this.portal.customize().get(AbstractPluginPortlet.ATTRIBUTE_TAB_GROUPS)).get("cartography");
        DirectoryPerson person = new DirectoryPerson("jdupont", "Jean Dupont", "jdupont@example.org");
        // Academy code 02 ties this person to /academie-002, so the document created there is the
        // user's own service and the one under /academie-001 is not.
        person.getExtraProperties().put("codeAcademie", "02");
        this.portal.persons.put("jdupont", person);
        Document own = this.portal.create("/academie-002/sap", "UsageNumServiceMetier", "ttc:webid", "sun_02");
        Document other = this.portal.create("/academie-001/sap", "UsageNumServiceMetier", "ttc:webid", "sun_01");
        Document standard = this.portal.create("/default-domain/workspaces/doc", "File");

        MockHttpServletRequest httpRequest = new MockHttpServletRequest();
        PortalControllerContext anonymous = this.context(httpRequest);
        // Without a user, contains accepts an academy document but refuses a document outside the
        // academies and a null one. maintains refuses even the user's own service.
        assertTrue(tab.contains(anonymous, own, own.getPath(), null));
        assertFalse(tab.contains(anonymous, standard, standard.getPath(), null));
        assertFalse(tab.contains(anonymous, null, null, null));
        assertFalse(tab.maintains(anonymous, own, own.getPath(), null));

        // The principal name is the key the directory service looks up in portal.persons, which is
        // how the academy code is found.
        httpRequest.setUserPrincipal(() -> "jdupont");
        PortalControllerContext user = this.context(httpRequest);
        assertTrue(tab.maintains(user, own, own.getPath(), null));
        // Keeping the service makes the tab store its webid in the session under webIdACA. That is
        // where WebIdACASelectorFragmentModule reads its default.
        assertEquals("sun_02", httpRequest.getSession().getAttribute("webIdACA"));
        assertFalse(tab.maintains(user, other, other.getPath(), null));
    }

    @Test
    public void domainContextualizationSendsAcademyDomainsToTheServiceSite() {
        DomainContextualization contextualization = (DomainContextualization) ((List<?>) this.portal.customize()
                .get(AbstractPluginPortlet.ATTRIBUTE_DOMAIN_CONTEXTUALIZATIONS)).get(0);

        assertTrue(contextualization.contextualize(null, "/academie-001"));
        // Only the academy domain itself is accepted. A domain with a longer number, such as
        // /academie-0012, is refused, and so is a domain outside the academies.
        assertFalse(contextualization.contextualize(null, "/academie-0012"));
        assertFalse(contextualization.contextualize(null, "/default-domain"));
        assertEquals("sap", contextualization.getDefaultSite(null));
        assertEquals(list("sap"), contextualization.getSites(null));
    }

    @Test
    public void bapeSelectorOffersTheCurrentDomainBapes() throws Exception {
        // Two BAPEs of /academie-001 are created in reverse order, plus one of /academie-002 with
        // the same title.
        this.portal.create("/academie-001/bapes/bape-2", "ENTbape", "dc:title", "Bassin 02", "ttc:webid", "bape_2");
        this.portal.create("/academie-001/bapes/bape-1", "ENTbape", "dc:title", "Bassin 01", "ttc:webid", "bape_1");
        this.portal.create("/academie-002/bapes/bape-1", "ENTbape", "dc:title", "Bassin 01", "ttc:webid", "bape_3");
        MockRenderRequest request = new MockRenderRequest();
        // The request parameter takes precedence over the module's default, which is null here
        // anyway.
        request.setParameter("bape", "bape_2");

        this.render("bape-selector", request);

        assertEquals("bape", request.getAttribute("selectorId"));
        // The domain is /academie-001, the first segment of the base path that render sets. bape_1
        // comes first although it was created second, and the /academie-002 BAPE is left out.
        assertEquals("{bape_1=Bassin 01, bape_2=Bassin 02}", request.getAttribute("choices").toString());
        assertEquals("bape_2", request.getAttribute("selected"));
    }

    @Test
    public void webIdACASelectorOffersAcademyServicesWithTheUserOneSelected() throws Exception {
        this.portal.create("/academie-001/sap", "UsageNumServiceMetier", "dc:title", "Rennes", "ttc:webid", "sun_01");
        this.portal.create("/academie-002/sap", "UsageNumServiceMetier", "dc:title", "Toulouse", "ttc:webid", "sun_02");
        // The list command keeps only service documents across all academies, so this
        // UsageNumDossier does not appear among the choices.
        this.portal.create("/academie-002/sap/dap-1", "UsageNumDossier", "dc:title", "DAP", "ttc:webid", "dun_1");
        MockRenderRequest request = new MockRenderRequest();
        MockHttpServletRequest httpRequest = new MockHttpServletRequest();
        // No webIdACA parameter is set, so the selected value falls back to this session
        // attribute.
        httpRequest.getSession().setAttribute("webIdACA", "sun_02");
        request.setAttribute(PortalControllerContext.HTTP_SERVLET_REQUEST_ATTRIBUTE, httpRequest);

        this.render("webIdACASelector", request);

        assertEquals("webIdACA", request.getAttribute("selectorId"));
        assertEquals("{sun_01=Rennes, sun_02=Toulouse}", request.getAttribute("choices").toString());
        assertEquals("sun_02", request.getAttribute("selected"));
    }

    @Test
    public void cleanSelectorsLinksToThePageWithoutParameters() throws Exception {
        MockRenderRequest request = new MockRenderRequest();
        request.setParameter("bape", "bape_2");

        this.render("clean-selectors", request);

        // The bape parameter on the request does not reach the link, which is the bare render URL
        // of the mock response.
        assertEquals("http://localhost/mockportlet?urlType=render", request.getAttribute("cleanUrl"));
    }

    @Test
    public void circoListCommandListsTheDomainCircosByTitle() throws Exception {
        this.portal.create("/academie-001/circos/circo-b", "ENTCirco", "dc:title", "Circonscription B");
        this.portal.create("/academie-001/circos/circo-a", "ENTCirco", "dc:title", "Circonscription A");
        // /academie-0012 starts with the same characters as /academie-001, yet its circo is not
        // returned. The command therefore matches the domain as a whole path segment. The BAPE is
        // left out by its type.
        this.portal.create("/academie-0012/circos/circo-c", "ENTCirco", "dc:title", "Circonscription C");
        this.portal.create("/academie-001/bapes/bape-1", "ENTbape", "dc:title", "Bassin 01");

        NuxeoController nuxeoController = new NuxeoController(new MockRenderRequest(), new MockRenderResponse(), this.portal.portletContext);
        Documents circos = (Documents) nuxeoController.executeNuxeoCommand(new CircoListCommand("/academie-001"));

        assertEquals(2, circos.size());
        // The results are ordered by title, so circo-a comes before circo-b even though it was
        // created after it.
        assertEquals("/academie-001/circos/circo-a", circos.get(0).getPath());
        assertEquals("/academie-001/circos/circo-b", circos.get(1).getPath());
    }


    @SuppressWarnings("unchecked")
    private List<FragmentType> fragmentTypes() {
        return (List<FragmentType>) this.portal.customize().get(AbstractPluginPortlet.ATTRIBUTE_FRAGMENT_TYPES);
    }

    private PortalControllerContext context(MockHttpServletRequest httpRequest) {
        MockRenderRequest request = new MockRenderRequest();
        // Placing the servlet request under this attribute makes getHttpServletRequest return it.
        // Reusing the same httpRequest keeps one session across the anonymous and the user
        // contexts.
        request.setAttribute(PortalControllerContext.HTTP_SERVLET_REQUEST_ATTRIBUTE, httpRequest);
        return new PortalControllerContext(this.portal.portletContext, request, new MockRenderResponse());
    }

    /** Renders a fragment on a page of /academie-001, as the portal's fragment rendering does. */
    private void render(String key, MockRenderRequest request) throws Exception {
        PortalWindow window = new PortalWindow();
        // The base path gives the page its /academie-001 domain, which the BAPE selector takes
        // from the first segment.
        window.setProperty("osivia.cms.basePath", "/academie-001/sap");
        request.setAttribute(WindowFactory.WINDOW_ATTRIBUTE, window);
        for (FragmentType type : this.fragmentTypes()) {
            if (type.getKey().equals(key)) {
                IFragmentModule module = type.getModule();
                module.doView(new PortalControllerContext(this.portal.portletContext, request, new MockRenderResponse()));
                // Each module's view name must match a JSP in the web application's fragment
                // directory.
                assertTrue(new File("src/main/webapp/WEB-INF/jsp/fragment/" + module.getViewJSPName() + ".jsp").isFile());
                return;
            }
        }
        // Reached only when no fragment type has this key. key is not null there, so this
        // assertion always fails with the message.
        assertNull("no fragment type " + key, key);
    }

}
