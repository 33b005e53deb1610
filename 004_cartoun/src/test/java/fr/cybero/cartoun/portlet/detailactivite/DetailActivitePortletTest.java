/*
 * Integration tests for the activity detail portlet and its plug-in. setUp registers a Nuxeo
 * session, an internationalization service and a two-entry directory in the Locator. It then seeds
 * vocabularies, images, user profiles and one UsageNum activity with three referents, two comments
 * and an attachment. Finally it initializes the plug-in and a DispatcherPortlet from
 * src/main/webapp. Each test drives one portlet phase through Spring portlet mock requests
 * prepared by request(), which attach the shared window pointing at PATH. Results are checked on
 * request attributes, in the rewritten Nuxeo document, in the PDF text, or in mails received by
 * GreenMail.
 */
package fr.cybero.cartoun.portlet.detailactivite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.cybero.cartoun.plugin.detailactivite.DetailActivitePlayer;
import fr.cybero.cartoun.plugin.detailactivite.DetailActivitePlugin;
import fr.cybero.cartoun.portlet.detailactivite.bean.ActiviteBean;
import fr.cybero.cartoun.portlet.detailactivite.command.GetCommentsCommand;
import fr.cybero.portail.cms.nuxeo.api.NuxeoController;
import fr.cybero.portail.cms.nuxeo.api.domain.AbstractPluginPortlet;
import fr.cybero.portail.cms.nuxeo.api.domain.CommentDTO;
import fr.cybero.portail.cms.nuxeo.api.domain.IMenubarModule;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.mail.internet.MimeMessage;
import javax.portlet.PortletMode;
import javax.portlet.PortletSession;
import java.awt.image.BufferedImage;

import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.jboss.portal.core.controller.ControllerContext;
import org.nuxeo.ecm.automation.client.Session;
import org.nuxeo.ecm.automation.client.adapters.DocumentService;
import org.nuxeo.ecm.automation.client.model.Blob;
import org.nuxeo.ecm.automation.client.model.Document;
import org.nuxeo.ecm.automation.client.model.PropertyList;
import org.nuxeo.ecm.automation.client.model.PropertyMap;
import org.osivia.portal.api.context.PortalControllerContext;
import org.osivia.portal.api.customization.CustomizationContext;
import org.osivia.portal.api.customization.CustomizationModulesRepository;
import org.osivia.portal.api.directory.IDirectoryService;
import org.osivia.portal.api.directory.entity.DirectoryPerson;
import org.osivia.portal.api.internationalization.BundleFactory;
import org.osivia.portal.api.internationalization.IInternationalizationService;
import org.osivia.portal.api.locator.Locator;
import org.osivia.portal.api.menubar.MenubarItem;
import org.osivia.portal.api.player.IPlayerModule;
import org.osivia.portal.api.player.Player;
import org.osivia.portal.api.windows.PortalWindow;
import org.osivia.portal.api.windows.WindowFactory;
import org.osivia.portal.core.cms.CMSServiceCtx;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockPortletRequest;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.springframework.mock.web.portlet.MockResourceRequest;
import org.springframework.mock.web.portlet.MockResourceResponse;
import org.springframework.web.portlet.DispatcherPortlet;
import org.springframework.web.servlet.ViewRendererServlet;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

/**
 * The activity detail portlet and its plug-in, deployed from their web application on the stand-in portal, with a
 * seeded Nuxeo repository.
 */
public class DetailActivitePortletTest {

    /**
     * A Domain, UsageNumServiceMetier, UsageNumDossier and UsageNum chain, as seed() creates it.
     * Its parent folder serves as the non-activity document in the plug-in tests.
     */
    private static final String PATH = "/academie-001/sap/dap-1/act-1";

    /**
     * JUnit builds a new instance for each test method, so each test gets its own session,
     * repository and freshly seeded data. Changes made by one test never reach another.
     */
    private final Session nuxeo = new Session();
    private final CustomizationModulesRepository repository = new CustomizationModulesRepository();
    /**
     * Resources resolve from the file system under src/main/webapp, so the portlet reads the web
     * application's own configuration and JSP files.
     */
    private final MockPortletContext portletContext = new MockPortletContext("src/main/webapp", new FileSystemResourceLoader());
    /**
     * A single window is attached to every request. Its osivia.cms.uri property tells the portlet
     * which document to show, and changing it changes the target of later requests.
     */
    private final PortalWindow window = new PortalWindow();
    private final MockHttpServletRequest httpRequest = new MockHttpServletRequest();
    private final ControllerContext controllerContext = new ControllerContext();
    private DetailActivitePlugin plugin;
    private DispatcherPortlet portlet;
    /**
     * The seeded attachment's bytes, kept to compare with what the binary resource serves.
     */
    private byte[] attachment;


    @Before
    public void setUp() throws Exception {
        // The services are registered before seeding and before the plug-in and portlet are
        // initialized.
        Locator.register(NuxeoController.SESSION_SERVICE_NAME, this.nuxeo);
        Locator.register("osivia:service=InternationalizationService", (IInternationalizationService) BundleFactory::new);
        Map<String, DirectoryPerson> persons = new HashMap<String, DirectoryPerson>();
        persons.put("aauteur", new DirectoryPerson("aauteur", "Anne Auteur", "anne.auteur@example.org"));
        persons.put("jdupont", new DirectoryPerson("jdupont", "Jean Dupont", "jean.dupont@example.org"));
        // persons::get returns null for any uid missing from the map, e.g. cref, which has a
        // profile and a referent entry but no directory person.
        Locator.register("osivia:service=DirectoryService", (IDirectoryService) persons::get);
        // Seeding goes through the same session the portlet gets from the Locator, so the seeded
        // documents are the ones the portlet reads.
        this.seed();

        // The repository is put in the context before the plug-in's init, and the customization
        // test later calls customize on this same repository.
        this.portletContext.setAttribute("CustomizationModulesRepository", this.repository);
        this.plugin = new DetailActivitePlugin();
        this.plugin.init(new MockPortletConfig(this.portletContext, "detail-activite-plugin"));
        this.portlet = new DispatcherPortlet();
        // The name detail-activite selects the Spring portlet context of the web application.
        // tearDown destroys the portlet and then the plug-in.
        this.portlet.init(new MockPortletConfig(this.portletContext, "detail-activite"));
        // Set after init, on the window that every request() call attaches.
        this.window.setProperty("osivia.cms.uri", PATH);
    }

    @After
    public void tearDown() {
        this.portlet.destroy();
        this.plugin.destroy();
    }


    @Test
    public void pluginCustomizesTypesPlayersAndMenubarWithTheExportItem() throws Exception {
        CustomizationContext context = new CustomizationContext(new HashMap<String, Object>(), Locale.FRENCH);
        List<IPlayerModule> players = new ArrayList<IPlayerModule>();
        // A player already present before customization. Afterwards the list holds two entries
        // with DetailActivitePlayer first, so the plug-in inserts its player at the head rather
        // than appending it.
        players.add(cmsContext -> null);
        context.getAttributes().put(AbstractPluginPortlet.ATTRIBUTE_PLAYERS, players);

        this.repository.customize(AbstractPluginPortlet.CUSTOMIZATION_ID, context);

        assertTrue(((Map<?, ?>) context.getAttributes().get(AbstractPluginPortlet.ATTRIBUTE_DOC_TYPES)).containsKey("UsageNum"));
        assertEquals(2, players.size());
        assertTrue(players.get(0) instanceof DetailActivitePlayer);
        List<?> menubars = (List<?>) context.getAttributes().get(AbstractPluginPortlet.ATTRIBUTE_MENUBARS);
        assertSame(this.plugin, menubars.get(0));

        // The activity gets exactly one menubar item, the PDF export, whose URL targets the
        // exportPDF resource. The parent folder, which is not a UsageNum, gets none.
        List<MenubarItem> menubar = this.menubar(this.nuxeo.fetch(PATH));
        assertEquals(1, menubar.size());
        assertEquals("EXPORT_PDF", menubar.get(0).getId());
        assertEquals("Exporter en PDF", menubar.get(0).getTitle());
        assertTrue(menubar.get(0).getUrl(), menubar.get(0).getUrl().contains("exportPDF"));
        assertTrue(this.menubar(this.nuxeo.fetch("/academie-001/sap/dap-1")).isEmpty());
    }

    @Test
    public void playerShowsActivitiesInTheDetailPortlet() throws Exception {
        CustomizationContext context = new CustomizationContext(new HashMap<String, Object>(), Locale.FRENCH);
        this.repository.customize(AbstractPluginPortlet.CUSTOMIZATION_ID, context);
        // The plug-in's player is the first entry, since this customization starts from a context
        // without players.
        IPlayerModule module = (IPlayerModule) ((List<?>) context.getAttributes().get(AbstractPluginPortlet.ATTRIBUTE_PLAYERS)).get(0);

        CMSServiceCtx cmsContext = new CMSServiceCtx();
        cmsContext.setDoc(this.nuxeo.fetch(PATH));
        // A UsageNum document gives a player on the detail-activite-instance portlet, with the
        // document's path as the window URI. The folder in the next step gives null.
        Player player = module.getCMSPlayer(cmsContext);
        assertEquals("detail-activite-instance", player.getPortletInstance());
        assertEquals(PATH, player.getWindowProperties().get("osivia.cms.uri"));

        cmsContext.setDoc(this.nuxeo.fetch("/academie-001/sap/dap-1"));
        assertNull(module.getCMSPlayer(cmsContext));
    }

    @Test
    public void viewShowsTheActivityBuiltFromItsDocument() throws Exception {
        // request() makes jdupont the current user, so the user-dependent attributes below reflect
        // that user.
        MockRenderRequest request = this.request(new MockRenderRequest());
        this.portlet.render(request, new MockRenderResponse());

        assertTrue(request.getAttribute(ViewRendererServlet.VIEW_ATTRIBUTE).toString().contains("/WEB-INF/jsp/detailActivite.jsp"));
        ActiviteBean activity = (ActiviteBean) request.getAttribute("activity");
        assertEquals("Cartes mentales", activity.getTitle());
        assertEquals("Anne Auteur", activity.getAuthor());
        assertEquals("Confirmé", activity.getLevel());
        // The college entry, seeded with parent secondaire, resolves to its labels joined by " /
        // ".
        assertEquals("[Second degré / Collège]", activity.getLstPublics().toString());
        // No vocabulary is seeded for disciplines, so the stored value comes back unchanged.
        assertEquals("[mathematiques/algebre]", activity.getLstDisciplines().toString());
        assertEquals("Framindmap", activity.getLstESoftware().get(0).getName());
        assertEquals("Porteur du projet", activity.getLabelReferent1());
        assertEquals("aauteur", activity.getLstReferent1().get(0).getUid());
        // aauteur is both dc:creator and the referent marked owner, and is flagged as author. The
        // social network comes from that user's seeded profile.
        assertTrue(activity.getLstReferent1().get(0).isAuthor());
        assertEquals("twitter", activity.getLstReferent1().get(0).getSocialnetworks().get(0).getName());
        assertEquals("Contributeur", activity.getLabelReferent2());
        assertEquals("jdupont", activity.getLstReferent2().get(0).getUid());
        // jdupont, the request user, is flagged as the current referent.
        assertTrue(activity.getLstReferent2().get(0).isCurrent());
        assertEquals("Personne ressource", activity.getLabelReferent3());
        // cref has no directory entry but still appears, by uid.
        assertEquals("cref", activity.getLstReferent3().get(0).getUid());
        // Attachment links point to the portal binary servlet with a URL-encoded path, the form
        // that serveResourceServesTheBinariesTheViewLinksTo decodes.
        assertTrue(activity.getPj().get("fiche.txt").startsWith("/portal/binary?type=BLOB&path=%2Facademie-001"));
        assertTrue(activity.getUrlVignette(), activity.getUrlVignette().contains("type=PICTURE&path=%2Fimages%2Fvignette&content=Original&"));
        // Nuxeo nxfile image URLs in HTML fields are rewritten to portal binary links with escaped
        // ampersands.
        assertTrue(activity.getScenario(), activity.getScenario().contains("src=\"/portal/binary?type=FILE&amp;path=%2Fimages%2Fcarte&amp;fieldName=file:content&amp;\""));
        // The permalink named viaeduclink, built on the activity's webid.
        assertEquals("/permalink/viaeduclink/unum_cartes", activity.getViaeduc());
        // jdupont holds the aspire permission granted in seed(), while cref in the next test holds
        // none.
        assertEquals(Boolean.TRUE, request.getAttribute("canBecomeReferent"));
        // The three levels of the unu_niveauReferent vocabulary.
        assertEquals(3, ((List<?>) new ArrayList<Object>((java.util.Collection<?>) request.getAttribute("voc"))).size());
        // The menubar's string form starts with the export item's id. Characters 1 to 10, after
        // the opening bracket, spell EXPORT_PDF.
        assertEquals("EXPORT_PDF", ((List<?>) request.getAttribute("osivia.menuBar")).toString().substring(1, 11));
    }

    @Test
    public void viewIsAnErrorWithoutPathAndNoBecomeReferentWithoutPermission() throws Exception {
        MockRenderRequest request = this.request(new MockRenderRequest());
        // The remote user cref has no aspire permission, which turns canBecomeReferent off.
        request.setRemoteUser("cref");
        this.portlet.render(request, new MockRenderResponse());
        assertEquals(Boolean.FALSE, request.getAttribute("canBecomeReferent"));

        // Without a URI on the window, the view falls back to the error page.
        this.window.setProperty("osivia.cms.uri", null);
        request = this.request(new MockRenderRequest());
        this.portlet.render(request, new MockRenderResponse());
        assertTrue(request.getAttribute(ViewRendererServlet.VIEW_ATTRIBUTE).toString().contains("/WEB-INF/jsp/error.jsp"));
    }

    @Test
    public void becomeReferentAddsTheUserAtTheChosenLevel() throws Exception {
        MockActionRequest request = this.request(new MockActionRequest());
        request.setParameter("action", "becomeReferent");
        // Level 3, requested by the logged person mmartin. The new referent is appended after the
        // existing ones with niveau 3.
        request.setParameter("levelSelected", "3");
        request.setAttribute("osivia.loggedPerson", new DirectoryPerson("mmartin", "Marie Martin", "marie.martin@example.org"));
        this.portlet.processAction(request, new MockActionResponse());

        assertEquals("aauteur:1 jdupont:2 cref:3 mmartin:3", this.referents());
    }

    @Test
    public void deleteReferentRemovesTheGivenReferent() throws Exception {
        MockActionRequest request = this.request(new MockActionRequest());
        request.setParameter("action", "deleteReferent");
        request.setParameter("uid", "jdupont");
        this.portlet.processAction(request, new MockActionResponse());

        // The remaining referents keep their order, read back as uid and level pairs from the
        // rewritten document.
        assertEquals("aauteur:1 cref:3", this.referents());
    }

    @Test
    public void exportWritesThePdfOfTheActivity() throws Exception {
        MockResourceRequest request = this.request(new MockResourceRequest("exportPDF"));
        MockResourceResponse response = new MockResourceResponse();
        this.portlet.serveResource(request, response);

        assertEquals("application/pdf", response.getContentType());
        byte[] pdf = response.getContentAsByteArray();
        // Only page 1 is extracted, so everything asserted must fit on the first page.
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf), 1);
        assertTrue(text, text.contains("Cartes mentales"));
        assertTrue(text, text.contains("Second degré / Collège"));
        assertTrue(text, text.contains("Les élèves construisent une carte."));
        // Each referent row's label and uid end up on one line, one space apart.
        assertTrue(text, text.contains("Personne ressource cref"));
        // The <br/> in the trap field becomes a line break in the extracted text.
        assertTrue(text, text.contains("Oublier\nla légende"));
        // The fallback text inside the object element must not reach the PDF.
        assertFalse(text, text.contains("Animation"));
        // the scenario's image, fetched from Nuxeo
        assertTrue(new String(pdf, "ISO-8859-1").contains("/Subtype/Image"));
    }

    @Test
    public void contactSendsTheMailOrReportsABadAddress() throws Exception {
        // GreenMail listens on a free port. The mail host and port are handed over through system
        // properties, which stay set after the test.
        GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        greenMail.start();
        try {
            System.setProperty("mail.smtp.host", "localhost");
            System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));

            MockActionRequest request = this.contact("anne.auteur@example.org");
            MockActionResponse response = new MockActionResponse();
            this.portlet.processAction(request, response);
            // A successful send leaves no action-exception render parameter and records
            // contactHasBeenLogged in the application-scoped session.
            assertNull(response.getRenderParameter(DispatcherPortlet.ACTION_EXCEPTION_RENDER_PARAMETER));
            assertNotNull(request.getPortletSession().getAttribute("contactHasBeenLogged", PortletSession.APPLICATION_SCOPE));
            // the failure goes to the render phase, and no contact is logged
            request = this.contact("anne auteur@@example");
            response = new MockActionResponse();
            this.portlet.processAction(request, response);
            assertNotNull(response.getRenderParameter(DispatcherPortlet.ACTION_EXCEPTION_RENDER_PARAMETER));
            assertNull(request.getPortletSession().getAttribute("contactHasBeenLogged", PortletSession.APPLICATION_SCOPE));

            // Only the valid address produced a message. Its sender is the logged person's address
            // and its recipient the address entered in the form.
            MimeMessage[] messages = greenMail.getReceivedMessages();
            assertEquals(1, messages.length);
            assertEquals("Votre activité", messages[0].getSubject());
            assertEquals("anne.auteur@example.org", messages[0].getAllRecipients()[0].toString());
            assertEquals("jean.dupont@example.org", messages[0].getFrom()[0].toString());
            assertTrue(com.icegreen.greenmail.util.GreenMailUtil.getBody(messages[0]).contains("Bonjour, une question."));
        } finally {
            greenMail.stop();
        }
    }

    @Test
    public void commentsCommandReturnsTheDocumentComments() throws Exception {
        // Built from the portlet context alone, outside any portlet request.
        NuxeoController nuxeoController = new NuxeoController(this.portletContext);
        @SuppressWarnings("unchecked")
        List<CommentDTO> comments = (List<CommentDTO>) nuxeoController.executeNuxeoCommand(new GetCommentsCommand(this.nuxeo.fetch(PATH)));

        // comment-1 comes before comment-2, the reverse of their creation order in seed(). Both
        // its name and its comment:creationDate sort it first.
        assertEquals(2, comments.size());
        assertEquals("jdupont", comments.get(0).getAuthor());
        assertEquals("Très utile.", comments.get(0).getContent());
        assertEquals("Merci !", comments.get(1).getContent());
    }

    @Test
    public void serveResourceServesTheBinariesTheViewLinksTo() throws Exception {
        MockRenderRequest render = this.request(new MockRenderRequest());
        this.portlet.render(render, new MockRenderResponse());
        String link = ((ActiviteBean) render.getAttribute("activity")).getPj().get("fiche.txt");

        MockResourceRequest request = this.request(new MockResourceRequest("binary"));
        // Copies the link's query parameters onto a binary resource request, URL-decoding each
        // value, e.g. %2F back to a slash.
        for (String parameter : StringUtils.split(StringUtils.substringAfter(link, "?"), "&")) {
            request.setParameter(StringUtils.substringBefore(parameter, "="), URLDecoder.decode(StringUtils.substringAfter(parameter, "="), "UTF-8"));
        }
        MockResourceResponse response = new MockResourceResponse();
        this.portlet.serveResource(request, response);

        // The served type and bytes must equal the seeded attachment.
        assertEquals("text/plain", response.getContentType());
        assertArrayEquals(this.attachment, response.getContentAsByteArray());
    }


    /**
     * Action request for toContact, sent by the logged person jdupont to the given address.
     */
    private MockActionRequest contact(String email) {
        MockActionRequest request = this.request(new MockActionRequest());
        request.setParameter("action", "toContact");
        request.setParameter("email", email);
        request.setParameter("subject", "Votre activité");
        request.setParameter("bodyMail", "Bonjour, une question.");
        request.setAttribute("osivia.loggedPerson", new DirectoryPerson("jdupont", "Jean Dupont", "jean.dupont@example.org"));
        return request;
    }

    /** Puts on the request what the portal puts there, for the user jdupont. */
    private <R extends MockPortletRequest> R request(R request) {
        // Every request is in VIEW mode, carries the shared window, servlet request and controller
        // context, and has jdupont as both remote user and principal.
        request.setPortletMode(PortletMode.VIEW);
        request.setRemoteUser("jdupont");
        request.setUserPrincipal(() -> "jdupont");
        request.setAttribute(WindowFactory.WINDOW_ATTRIBUTE, this.window);
        request.setAttribute(PortalControllerContext.HTTP_SERVLET_REQUEST_ATTRIBUTE, this.httpRequest);
        request.setAttribute("osivia.controllerContext", this.controllerContext);
        return request;
    }

    /**
     * Calls the plug-in's menubar hook directly, with a CMS context holding the document and
     * render request and response. Both trailing arguments are null.
     */
    private List<MenubarItem> menubar(Document document) throws Exception {
        CMSServiceCtx cmsContext = new CMSServiceCtx();
        cmsContext.setDoc(document);
        cmsContext.setRequest(new MockRenderRequest());
        cmsContext.setResponse(new MockRenderResponse());
        List<MenubarItem> menubar = new ArrayList<MenubarItem>();
        ((IMenubarModule) this.plugin).adaptContentMenuBar(cmsContext, menubar, null, null);
        return menubar;
    }

    /**
     * Reads the referents back from the repository as uid:niveau pairs joined by spaces, e.g.
     * "aauteur:1 cref:3".
     */
    private String referents() throws Exception {
        List<String> referents = new ArrayList<String>();
        for (Object referent : this.nuxeo.fetch(PATH).getProperties().getList("unum:referents").list()) {
            referents.add(((PropertyMap) referent).getString("uid") + ":" + ((PropertyMap) referent).getString("niveau"));
        }
        return StringUtils.join(referents, " ");
    }


    /** Seeds the repository: vocabularies, images, profiles, and an activity with its comments. */
    private void seed() throws Exception {
        // Each vocabulary takes alternating id and label arguments, e.g. id 2 is labelled
        // Contributeur.
        this.vocabulary("unu_niveauReferent", "1", "Porteur du projet", "2", "Contributeur", "3", "Personne ressource");
        this.vocabulary("unu_niveau", "debutant", "Débutant", "confirme", "Confirmé");
        this.vocabulary("carto_publicVise", "secondaire", "Second degré", "college", "Collège");

        DocumentService documentService = this.nuxeo.getAdapter(DocumentService.class);
        Document root = documentService.getRootDocument();
        Document images = documentService.createDocument(root, "Folder", "images", new PropertyMap());
        // A blank 20 by 10 pixel PNG serves as both the scenario image and the thumbnail's
        // Original view.
        BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Document carte = documentService.createDocument(images, "Picture", "carte",
                new PropertyMap().set("file:content", this.blob("carte.png", "image/png", png.toByteArray())));
        // The vignette's Original view is what the thumbnail URL of the view test points to.
        documentService.createDocument(images, "Picture", "vignette", new PropertyMap().set("ttc:webid", "vignette-par-defaut").set("picture:views",
                new PropertyList().add(new PropertyMap().set("title", "Original").set("content", this.blob("vignette.png", "image/png", png.toByteArray())))));
        // Profiles for all three referents, each with one twitter social network.
        for (String uid : new String[]{"aauteur", "jdupont", "cref"}) {
            documentService.createDocument(root, "UserProfile", uid, new PropertyMap().set("dc:creator", uid).set("ttc_userprofile:socialnetworks",
                    new PropertyList().add(new PropertyMap().set("type", "twitter").set("url", "https://twitter.com/" + uid))));
        }

        Document parent = documentService.createDocument(root, "Domain", "academie-001", new PropertyMap());
        parent = documentService.createDocument(parent, "UsageNumServiceMetier", "sap", new PropertyMap());
        parent = documentService.createDocument(parent, "UsageNumDossier", "dap-1", new PropertyMap());
        this.attachment = "Fiche de l'activité".getBytes("UTF-8");
        // The scenario and trap reference the carte picture by an nxfile URL built from its id.
        // The trap also holds a <br/>, an <hr /> and an object whose fallback text must stay out
        // of the PDF.
        PropertyMap properties = new PropertyMap().set("dc:title", "Cartes mentales").set("ttc:webid", "unum_cartes").set("dc:creator", "aauteur")
                .set("unum:niv", "confirme").set("unum:resume", "Réviser avec des cartes mentales.")
                .set("unum:scenario", "<p>Les élèves construisent une carte.</p><p><img src=\"/nuxeo/nxfile/default/" + carte.getId()
                        + "/file:content/carte.png\" width=\"40\"></p>")
                .set("unum:piege", "<p>Oublier<br/>la légende</p><hr /><p><img src=\"/nuxeo/nxfile/default/" + carte.getId()
                        + "/file:content/carte.png\" width=\"40\"/></p><object data=\"carte.swf\"><param name=\"quality\" value=\"high\">Animation</object>")
                .set("unum:groupeViaeduc", "Histoire-géographie")
                .set("acrp:disciplines", new PropertyList().add("mathematiques/algebre"))
                .set("acrp:niveauxEducatifs", new PropertyList().add("secondaire/college"))
                .set("unum:logicielInternet", new PropertyList().add(new PropertyMap().set("name", "Framindmap").set("url", "https://framindmap.org")))
                .set("unum:referents", new PropertyList().add(new PropertyMap().set("uid", "aauteur").set("niveau", "1").set("owner", true))
                        .add(new PropertyMap().set("uid", "jdupont").set("niveau", "2")).add(new PropertyMap().set("uid", "cref").set("niveau", "3")))
                .set("files:files", new PropertyList().add(new PropertyMap().set("filename", "fiche.txt")
                        .set("file", this.blob("fiche.txt", "text/plain", this.attachment))));
        Document activity = documentService.createDocument(parent, "UsageNum", "act-1", properties);
        // Only jdupont receives aspire, which decides canBecomeReferent in the view tests.
        documentService.setPermission(activity, "jdupont", "aspire");
        // comment-2 is created first but carries the later creationDate.
        documentService.createDocument(activity, "Comment", "comment-2",
                new PropertyMap().set("comment:author", "aauteur").set("comment:text", "Merci !").set("comment:creationDate", "2026-12-02T10:00:00"));
        documentService.createDocument(activity, "Comment", "comment-1",
                new PropertyMap().set("comment:author", "jdupont").set("comment:text", "Très utile.").set("comment:creationDate", "2026-12-01T10:00:00"));
    }

    private PropertyMap blob(String name, String mimeType, byte[] content) {
        // A file property map holding the file name, the mime type and the Blob itself.
        return new PropertyMap().set("name", name).set("mime-type", mimeType).set("data", new Blob(name, mimeType, content));
    }

    private void vocabulary(String name, String... entries) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < entries.length; i += 2) {
            // Only the college entry gets the parent secondaire, which produces the two-level
            // publics label.
            String parent = "college".equals(entries[i]) ? ",\"parent\":\"secondaire\"" : "";
            // Builds a JSON array such as [{"id":"1","label":"Porteur du projet"},...]. The comma
            // goes before every entry but the first.
            json.append(i > 0 ? "," : "").append("{\"id\":\"").append(entries[i]).append("\",\"label\":\"").append(entries[i + 1]).append("\"")
                    .append(parent).append("}");
        }
        this.nuxeo.newRequest("Directory.CreateEntries").set("directoryName", name).set("entries", json.append("]").toString()).execute();
    }

}
