/*
 * Loads nine CSV vocabularies into Nuxeo directories, storing niveauxEducatifs as
 * carto_publicVise. It then builds two pictures, three user profiles, a domain/service/folder
 * path, and one UsageNum activity with three referent levels, an attachment and a comment.
 * Directory and internationalization services go into the Locator. DetailActivitePlugin and a
 * Spring DispatcherPortlet are initialized on one MockPortletContext, and the first player's
 * window properties are copied into a shared PortalWindow. The portlet is then driven through a
 * render, two referent actions, a PDF resource, a contact mail to GreenMail, the comments command
 * and the attachment resource. Each request comes from request(), so all steps share the window,
 * the HTTP session and the controller context. The attachment step needs the bean read during the
 * render.
 */
package fr.cybero.cartoun.example;

import fr.cybero.cartoun.plugin.detailactivite.DetailActivitePlugin;
import fr.cybero.cartoun.portlet.detailactivite.bean.ActiviteBean;
import fr.cybero.cartoun.portlet.detailactivite.bean.ReferentBean;
import fr.cybero.cartoun.portlet.detailactivite.command.GetCommentsCommand;
import fr.cybero.portail.cms.nuxeo.api.NuxeoController;
import fr.cybero.portail.cms.nuxeo.api.domain.AbstractPluginPortlet;
import fr.cybero.portail.cms.nuxeo.api.domain.CommentDTO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.portlet.PortletMode;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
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
import org.osivia.portal.api.player.IPlayerModule;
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

/**
 * Example for 004_cartoun: seeds an activity (the generator's vocabularies, a picture, user profiles, an
 * attachment, comments), persons in the directory, starts GreenMail, deploys the detail portlet and its plug-in on
 * the stand-in portal for the user jdupont, and prints each result. Argument: the PDF file to write (default
 * activite.pdf).
 */
public class DetailActiviteExample {

    /**
     * Must match the names created below: domain "academie-001", service "sap", folder "dap-1" and
     * activity "act-1".
     */
    private static final String PATH = "/academie-001/sap/dap-1/act-1";

    public static void main(String[] args) throws Exception {
        // A relative default is resolved against the working directory.
        File pdfFile = new File(args.length > 0 ? args[0] : "activite.pdf");

        // Nuxeo repository: the generator's vocabularies, and niveauxEducatifs as carto_publicVise
        Session nuxeo = new Session();
        Locator.register(NuxeoController.SESSION_SERVICE_NAME, nuxeo);
        for (String name : new String[]{"unu_niveauReferent", "unu_niveau", "unu_duree", "unu_transferabilite", "unu_naturepeda", "unu_pratiques",
                "unu_modalite", "unu_lieu", "niveauxEducatifs"}) {
            JSONArray entries = new JSONArray();
            // withHeader() makes the first CSV row the header, so record.toMap() maps header names
            // to values, one JSON object per row. A missing resource gives a null stream, and
            // InputStreamReader then throws.
            for (CSVRecord record : CSVFormat.DEFAULT.withHeader().parse(new InputStreamReader(
                    DetailActiviteExample.class.getClassLoader().getResourceAsStream("csv/" + name + ".csv"), "UTF-8"))) {
                entries.add(JSONObject.fromObject(record.toMap()));
            }
            // All entries of one file are sent in a single Directory.CreateEntries call as a JSON
            // array string. Only niveauxEducatifs is renamed, to carto_publicVise.
            nuxeo.newRequest("Directory.CreateEntries").set("directoryName", "niveauxEducatifs".equals(name) ? "carto_publicVise" : name)
                    .set("entries", entries.toString()).execute();
        }
        DocumentService documentService = nuxeo.getAdapter(DocumentService.class);
        Document root = documentService.getRootDocument();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 20 RGB image with no pixels drawn. Its PNG bytes are reused for both pictures.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        Document images = documentService.createDocument(root, "Folder", "images", new PropertyMap());
        // The id of this picture is embedded in the activity's scenario HTML below, so the image
        // link points at a stored document.
        Document carte = documentService.createDocument(images, "Picture", "carte", new PropertyMap().set("file:content", blob("carte.png", png.toByteArray())));
        // This picture carries the webid "vignette-par-defaut" and its content sits under
        // picture:views as an "Original" view, not under file:content.
        documentService.createDocument(images, "Picture", "vignette", new PropertyMap().set("ttc:webid", "vignette-par-defaut").set("picture:views",
                new PropertyList().add(new PropertyMap().set("title", "Original").set("content", blob("vignette.png", png.toByteArray())))));
        // Every profile gets exactly one social network entry. printReferents reads get(0) of that
        // list, so a referent without one would throw.
        for (String uid : new String[]{"aauteur", "jdupont", "cref"}) {
            documentService.createDocument(root, "UserProfile", uid, new PropertyMap().set("dc:creator", uid).set("ttc_userprofile:socialnetworks",
                    new PropertyList().add(new PropertyMap().set("type", "twitter").set("url", "https://twitter.com/" + uid))));
        }
        Document parent = documentService.createDocument(root, "Domain", "academie-001", new PropertyMap());
        parent = documentService.createDocument(parent, "UsageNumServiceMetier", "sap", new PropertyMap());
        parent = documentService.createDocument(parent, "UsageNumDossier", "dap-1", new PropertyMap().set("dc:title", "DAP 01"));
        // Fills the metadata the detail view reads: vocabulary codes, HTML sections, list fields,
        // referents and one attached file.
        PropertyMap properties = new PropertyMap().set("dc:title", "Cartes mentales").set("ttc:webid", "unum_cartes").set("dc:creator", "aauteur")
                .set("dc:issued", new Date()).set("dc:modified", new Date()).set("ttc:domainID", "academie-001")
                .set("unum:niv", "confirme").set("unum:duree", "sequence").set("acrp:transferabilite", "facile")
                .set("unum:resume", "Réviser avec des cartes mentales.").set("unum:groupeViaeduc", "Histoire-géographie")
                .set("unum:scenario", "<p>Les élèves construisent une carte.</p><p><img src=\"/nuxeo/nxfile/default/" + carte.getId()
                        + "/file:content/carte.png\" width=\"80\"></p>")
                .set("unum:piege", "<p>Trop de branches.</p>").set("unum:analyse", "<p>Une meilleure mémorisation.</p>")
                .set("acrp:disciplines", new PropertyList().add("mathematiques/algebre"))
                .set("acrp:niveauxEducatifs", new PropertyList().add("secondaire/college/sixieme"))
                .set("acrp:naturesPedagogiques", new PropertyList().add("projet")).set("acrp:pratique", new PropertyList().add("production"))
                .set("acrp:cadresUtilisations", new PropertyList().add("classe")).set("acrp:lieu", new PropertyList().add("cdi"))
                .set("unum:logicielInternet", new PropertyList().add(new PropertyMap().set("name", "Framindmap").set("url", "https://framindmap.org")))
                .set("unum:referents", new PropertyList().add(new PropertyMap().set("uid", "aauteur").set("niveau", "1").set("owner", true))
                        .add(new PropertyMap().set("uid", "jdupont").set("niveau", "2")).add(new PropertyMap().set("uid", "cref").set("niveau", "3")))
                .set("files:files", new PropertyList().add(new PropertyMap().set("filename", "fiche.txt")
                        .set("file", new PropertyMap().set("data", new Blob("fiche.txt", "text/plain", "Fiche de l'activité".getBytes("UTF-8"))))));
        Document activity = documentService.createDocument(parent, "UsageNum", "act-1", properties);
        // Grants the logged-in uid the "aspire" permission on the activity.
        documentService.setPermission(activity, "jdupont", "aspire");
        // The single comment on the activity, read back later through GetCommentsCommand.
        documentService.createDocument(activity, "Comment", "comment-1",
                new PropertyMap().set("comment:author", "cref").set("comment:text", "Très utile.").set("comment:creationDate", "2026-12-01T10:00:00"));

        // Portal services
        Map<String, DirectoryPerson> persons = new HashMap<String, DirectoryPerson>();
        // Only two persons are registered, so a directory lookup for cref returns null.
        persons.put("aauteur", new DirectoryPerson("aauteur", "Anne Auteur", "anne.auteur@example.org"));
        persons.put("jdupont", new DirectoryPerson("jdupont", "Jean Dupont", "jean.dupont@example.org"));
        Locator.register("osivia:service=DirectoryService", (IDirectoryService) persons::get);
        Locator.register("osivia:service=InternationalizationService", (IInternationalizationService) BundleFactory::new);
        // Set before the portlet is initialized, so it is already visible during init.
        System.setProperty("stats.enable", "true");

        // Deployment
        CustomizationModulesRepository repository = new CustomizationModulesRepository();
        // Resolved by FileSystemResourceLoader against the working directory.
        MockPortletContext portletContext = new MockPortletContext("004_cartoun/src/main/webapp", new FileSystemResourceLoader());
        portletContext.setAttribute("CustomizationModulesRepository", repository);
        DetailActivitePlugin plugin = new DetailActivitePlugin();
        plugin.init(new MockPortletConfig(portletContext, "detail-activite-plugin"));
        DispatcherPortlet portlet = new DispatcherPortlet();
        // By Spring's portlet convention, DispatcherPortlet loads
        // /WEB-INF/detail-activite-portlet.xml from the context's base path, derived from this
        // portlet name.
        portlet.init(new MockPortletConfig(portletContext, "detail-activite"));

        // Customization and player
        CustomizationContext context = new CustomizationContext(new HashMap<String, Object>(), Locale.FRENCH);
        // Runs the plug-in's customization once. The doc types, menubars and players printed below
        // all come from this one attributes map.
        repository.customize(AbstractPluginPortlet.CUSTOMIZATION_ID, context);
        System.out.println("Document types: " + ((Map<?, ?>) context.getAttributes().get(AbstractPluginPortlet.ATTRIBUTE_DOC_TYPES)).keySet());
        System.out.println("Menubar modules: " + context.getAttributes().get(AbstractPluginPortlet.ATTRIBUTE_MENUBARS));
        CMSServiceCtx cmsContext = new CMSServiceCtx();
        cmsContext.setDoc(nuxeo.fetch(PATH));
        // Only the first player module is used, and get(0) throws if none was registered.
        IPlayerModule player = (IPlayerModule) ((List<?>) context.getAttributes().get(AbstractPluginPortlet.ATTRIBUTE_PLAYERS)).get(0);
        PortalWindow window = new PortalWindow();
        // The player's window properties are copied into the window that every later request
        // carries. Rendering depends on this copy happening first.
        for (Map.Entry<String, String> property : player.getCMSPlayer(cmsContext).getWindowProperties().entrySet()) {
            window.setProperty(property.getKey(), property.getValue());
        }
        System.out.println("Player of " + PATH + ": " + player.getCMSPlayer(cmsContext).getPortletInstance() + " " + player.getCMSPlayer(cmsContext)
                .getWindowProperties());
        cmsContext.setDoc(nuxeo.fetch("/academie-001/sap/dap-1"));
        // The folder path shows what the player returns for a document that is not a UsageNum.
        System.out.println("Player of /academie-001/sap/dap-1: " + player.getCMSPlayer(cmsContext));

        // View
        MockHttpServletRequest httpRequest = new MockHttpServletRequest();
        // Seeds the session attribute before the render. The HTTP request, and therefore this
        // session, is shared by every later request.
        httpRequest.getSession().setAttribute("webIdACA", "sun_01");
        ControllerContext controllerContext = new ControllerContext();
        // One ControllerContext instance is passed to every request through request().
        MockRenderRequest render = request(new MockRenderRequest(), window, httpRequest, controllerContext);
        portlet.render(render, new MockRenderResponse());
        // DispatcherPortlet stores the resolved view under this attribute before including
        // ViewRendererServlet.
        System.out.println("View: " + render.getAttribute(ViewRendererServlet.VIEW_ATTRIBUTE));
        // Read back from the render request and cast. It is null if the handler set no "activity"
        // attribute, and the calls below then throw.
        ActiviteBean bean = (ActiviteBean) render.getAttribute("activity");
        System.out.println("Activity: " + bean.getTitle() + ", author " + bean.getAuthor() + ", level " + bean.getLevel() + ", duration "
                + bean.getDuration() + ", transferability " + bean.getTransferability() + ", DUN " + bean.getDun());
        System.out.println("  publics " + bean.getLstPublics() + ", natures " + bean.getLstPedagogicals() + ", practices " + bean.getLstPractices()
                + ", places " + bean.getLstPlaces() + ", disciplines " + bean.getLstDisciplines());
        // Each level prints its label with every referent in it. A null list prints nothing.
        printReferents(bean.getLabelReferent1(), bean.getLstReferent1());
        printReferents(bean.getLabelReferent2(), bean.getLstReferent2());
        printReferents(bean.getLabelReferent3(), bean.getLstReferent3());
        System.out.println("  attachments " + bean.getPj() + ", vignette " + bean.getUrlVignette() + ", viaeduc " + bean.getViaeduc());
        System.out.println("  scenario " + bean.getScenario());
        System.out.println("  can become referent " + render.getAttribute("canBecomeReferent") + ", menubar " + render.getAttribute("osivia.menuBar"));

        // Become referent, then delete referent
        MockActionRequest action = request(new MockActionRequest(), window, httpRequest, controllerContext);
        // Asks the logged-in user to become referent at level "3". The logged person is passed as
        // a request attribute.
        action.setParameter("action", "becomeReferent");
        action.setParameter("levelSelected", "3");
        action.setAttribute("osivia.loggedPerson", persons.get("jdupont"));
        portlet.processAction(action, new MockActionResponse());
        // Fetched again from the repository, so the printed list is what the action stored, not
        // the bean's earlier copy.
        System.out.println("Referents after becoming referent at level 3: " + nuxeo.fetch(PATH).getProperties().get("unum:referents"));
        action = request(new MockActionRequest(), window, httpRequest, controllerContext);
        action.setParameter("action", "deleteReferent");
        // Removes the level 3 referent by uid. The next line shows the stored list after both
        // actions.
        action.setParameter("uid", "cref");
        portlet.processAction(action, new MockActionResponse());
        System.out.println("Referents after deleting cref: " + nuxeo.fetch(PATH).getProperties().get("unum:referents"));

        // PDF export
        MockResourceResponse resource = new MockResourceResponse();
        // Serves the "exportPDF" resource id and writes the response bytes unchanged to the chosen
        // file.
        portlet.serveResource(request(new MockResourceRequest("exportPDF"), window, httpRequest, controllerContext), resource);
        FileUtils.writeByteArrayToFile(pdfFile, resource.getContentAsByteArray());
        System.out.println("PDF export (" + resource.getContentType() + ") written to " + pdfFile.getAbsolutePath());

        // Contact mail
        GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        greenMail.start();
        System.setProperty("mail.smtp.host", "localhost");
        System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
        action = request(new MockActionRequest(), window, httpRequest, controllerContext);
        action.setParameter("action", "toContact");
        action.setParameter("email", "anne.auteur@example.org");
        action.setParameter("subject", "Votre activité");
        action.setParameter("bodyMail", "Bonjour, une question sur les cartes mentales.");
        action.setAttribute("osivia.loggedPerson", persons.get("jdupont"));
        portlet.processAction(action, new MockActionResponse());
        // Prints the sender, the first recipient, the subject and the first body part of each
        // received message. The cast assumes each message is multipart.
        for (MimeMessage message : greenMail.getReceivedMessages()) {
            System.out.println("Mail from " + message.getFrom()[0] + " to " + message.getAllRecipients()[0] + ": " + message.getSubject() + " / "
                    + ((MimeMultipart) message.getContent()).getBodyPart(0).getContent());
        }
        greenMail.stop();

        // Comments
        @SuppressWarnings("unchecked")
        List<CommentDTO> comments = (List<CommentDTO>) new NuxeoController(portletContext).executeNuxeoCommand(new GetCommentsCommand(activity));
        for (CommentDTO comment : comments) {
            System.out.println("Comment by " + comment.getAuthor() + " on " + comment.getCreationDate() + ": " + comment.getContent());
        }

        // Attachment, served by the portlet
        String link = bean.getPj().get("fiche.txt");
        MockResourceRequest binary = request(new MockResourceRequest("binary"), window, httpRequest, controllerContext);
        // Splits the link's query string on "&" and sets each name with its UTF-8 decoded value.
        // Without a "?" the substring is empty, and no parameters are set.
        for (String parameter : StringUtils.split(StringUtils.substringAfter(link, "?"), "&")) {
            binary.setParameter(StringUtils.substringBefore(parameter, "="), URLDecoder.decode(StringUtils.substringAfter(parameter, "="), "UTF-8"));
        }
        resource = new MockResourceResponse();
        portlet.serveResource(binary, resource);
        System.out.println("Served " + link + " (" + resource.getContentType() + "): " + new String(resource.getContentAsByteArray(), "UTF-8"));

        // The portlet is destroyed before the plug-in, the reverse of their init order.
        portlet.destroy();
        plugin.destroy();
    }


    /**
     * Applies the same setup to any portlet request type: VIEW mode, the logged-in uid as remote
     * user and principal, the shared window, the HTTP request and the controller context. It
     * returns the same object typed as passed, so callers can keep the subclass.
     */
    private static <R extends MockPortletRequest> R request(R request, PortalWindow window, MockHttpServletRequest httpRequest,
            ControllerContext controllerContext) {
        request.setPortletMode(PortletMode.VIEW);
        request.setRemoteUser("jdupont");
        request.setUserPrincipal(() -> "jdupont");
        request.setAttribute(WindowFactory.WINDOW_ATTRIBUTE, window);
        request.setAttribute(PortalControllerContext.HTTP_SERVLET_REQUEST_ATTRIBUTE, httpRequest);
        request.setAttribute("osivia.controllerContext", controllerContext);
        return request;
    }

    private static PropertyMap blob(String name, byte[] content) {
        // The content type is always image/png. Both picture blobs are PNG, and each is wrapped
        // with its file name.
        return new PropertyMap().set("name", name).set("data", new Blob(name, "image/png", content));
    }

    /**
     * Skips a null list. For each referent it prints the uid, an owner marker and the URL of the
     * first social network, which throws if that list is empty.
     */
    private static void printReferents(String label, List<ReferentBean> referents) {
        if (referents != null) {
            for (ReferentBean referent : referents) {
                System.out.println("  " + label + ": " + referent.getUid() + (referent.isOwner() ? " (owner)" : "") + " " + referent.getSocialnetworks().get(0)
                        .getUrl());
            }
        }
    }

}
