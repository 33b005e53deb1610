/*
 * Loads one activity document from Nuxeo and renders it, exports it as PDF, or acts on it. The
 * activity is located through the CMS path stored in the portlet window's osivia.cms.uri property.
 * Each handler resolves that path to a document context, fetches the activity again by id with
 * RetrieveActiviteByIdCommand and keeps the first result. Viewing and PDF export map that document
 * into an ActiviteBean through commonInitialization, which uses convertNuxeoDocToActiviteBean and
 * then adds each referent's social network links. Action handlers let the logged user become a
 * referent, remove a referent, or email a contact. Viewing and contacting each write one
 * statistics line per activity webId per session, tracked in maps held in application-scope
 * session attributes.
 */
package fr.cybero.cartoun.portlet.detailactivite.controller;

import com.sun.mail.smtp.SMTPTransport;

import fr.cybero.cartoun.portlet.detailactivite.bean.ActiviteBean;
import fr.cybero.cartoun.portlet.detailactivite.bean.LinkBean;
import fr.cybero.cartoun.portlet.detailactivite.bean.ReferentBean;
import fr.cybero.cartoun.portlet.detailactivite.command.BecomeReferentCommand;
import fr.cybero.cartoun.portlet.detailactivite.command.CtrlPermissionCommand;
import fr.cybero.cartoun.portlet.detailactivite.command.DeleteReferentCommand;
import fr.cybero.cartoun.portlet.detailactivite.command.GetUserProfileCommand;
import fr.cybero.cartoun.portlet.detailactivite.command.PermalinkCommand;
import fr.cybero.cartoun.portlet.detailactivite.command.RetrieveActiviteByIdCommand;
import fr.cybero.cartoun.portlet.detailactivite.service.IExportService;
import fr.cybero.cartoun.portlet.detailactivite.util.LoggerFormatter;
import fr.cybero.portail.cms.nuxeo.api.CMSPortlet;
import fr.cybero.portail.cms.nuxeo.api.NuxeoController;
import fr.cybero.portail.cms.nuxeo.api.VocabularyEntry;
import fr.cybero.portail.cms.nuxeo.api.VocabularyHelper;
import fr.cybero.portail.cms.nuxeo.api.cms.NuxeoDocumentContext;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.NumberUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.portal.common.invocation.Scope;
import org.jboss.portal.core.controller.ControllerCommand;
import org.jboss.portal.core.controller.ControllerContext;
import org.nuxeo.ecm.automation.client.model.Document;
import org.nuxeo.ecm.automation.client.model.Documents;
import org.nuxeo.ecm.automation.client.model.PropertyList;
import org.nuxeo.ecm.automation.client.model.PropertyMap;
import org.osivia.portal.api.context.PortalControllerContext;
import org.osivia.portal.api.directory.entity.DirectoryPerson;
import org.osivia.portal.api.windows.PortalWindow;
import org.osivia.portal.api.windows.WindowFactory;
import org.osivia.portal.core.cms.CMSException;
import org.osivia.portal.core.cms.CMSPublicationInfos;
import org.osivia.portal.core.cms.ICMSService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.expression.ParseException;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.portlet.bind.annotation.ActionMapping;
import org.springframework.web.portlet.bind.annotation.ResourceMapping;
import org.springframework.web.portlet.context.PortletConfigAware;
import org.springframework.web.portlet.context.PortletContextAware;

/**
 * Cette classe utilise des objet Spring et permet les fonctionnalités suivantes
 * - l'affichage aux utilisateurs - l'aspiration des utilisateurs - la déclaration comme référent d'un utilisateur - la suppression d'un référent
 */
@Controller
@RequestMapping(value = "VIEW")
@SuppressWarnings("unchecked")
public class DetailActiviteController extends CMSPortlet implements PortletContextAware, PortletConfigAware {

    /**
     * logger receives warnings and errors. STAT_LOGGER is a named category rather than the class
     * name, so the consultation and contact statistics lines can be routed apart from ordinary log
     * output.
     */
    protected static final Log logger = LogFactory.getLog(DetailActiviteController.class);
    protected static final Log STAT_LOGGER = LogFactory.getLog("CARTOUN_LOGGER");

    /**
     * WebId de la vignette par défaut.
     */
    private static final String VIGNETTE_DEFAUT_WEBID = "vignette-par-defaut";
    
    /**
     * Window property holding the CMS path of the activity. Every handler reads it to locate the
     * document.
     */
    private static final String PIA_CMS_URI = "osivia.cms.uri";

    /** The Constant ERROR_PAGE. */
    private static final String ERROR_PAGE = "error";

    /** The Constant ACTIVITE_PAGE. */
    private static final String ACTIVITE_PAGE = "detailActivite";

    /** The portlet context. */
    private PortletContext portletContext;

    /** The portlet config. */
    private PortletConfig portletConfig;

    /** Export Service. */
    @Autowired
    private IExportService exportService;


    /**
     * Post construct.
     *
     * @throws PortletException
     */
    @PostConstruct
    public void postConstruct() throws PortletException {
    	// Spring calls the setPortletConfig callback before @PostConstruct, so the stored config
    	// is set here and is handed to the inherited CMSPortlet init.
    	super.init(portletConfig);
    }

    /**
     * Affichage de la vue.
     *
     * @param request
     *            Render request
     * @param response
     *            Render response
     * @param session
     *            the portlet session
     * @return the string
     */
    @RequestMapping
    public String showActivite(RenderRequest request, RenderResponse response, PortletSession session) throws PortletException {
        // The view stays on the error page unless an activity bean is built below. An empty path
        // leaves act null and keeps this value.
        String returnPage = ERROR_PAGE;

        // Activité à afficher
        ActiviteBean act = null;


        PortalWindow window = WindowFactory.getWindow(request);
        String pathAct = window.getProperty(PIA_CMS_URI);

        // Nuxeo controller
        NuxeoController nuxeoController = new NuxeoController(request, response, portletContext);
        
        // Marque la fenêtre comme portlet de permalien
        window.setProperty("osivia.permalinkportlet", "1");

        // Document loading happens only for a non-null, non-empty path. Otherwise act stays null,
        // but the back-page marker logic further down still runs.
        if ((pathAct != null) && (!"".equals(pathAct))) {

        	CMSPublicationInfos publicationInfos = null;
			try {
				// Publication infos are read through the CMS service with this controller's CMS
				// context. A CMSException is wrapped in PortletException, so rendering stops
				// instead of producing a partial page.
				publicationInfos = NuxeoController.getCMSService().getPublicationInfos(nuxeoController.getCMSCtx(), pathAct);
			} catch (CMSException e) {
				throw new PortletException(e);
			}
			// The beingModified flag from the publication infos goes to the view as a request
			// attribute, so the view can decide which actions to offer.
			boolean beingModified = publicationInfos.isBeingModified();
			
			
			// Transmission du flag beingModified à la dataTable pour la gestion des actions possible sur le document
			request.setAttribute("beingModified", beingModified);
			
            // liveMode OFF
			NuxeoDocumentContext documentContext = NuxeoController.getDocumentContext(request, response, this.getPortletContext(), pathAct);
			
            // detecter si utilisateur peut devenir referent
            Document liveDoc = (Document) nuxeoController.executeNuxeoCommand(new CtrlPermissionCommand("aspire", documentContext.getDoc(), null));
            // The "aspire" permission check runs on the context document. A non-null document
            // coming back is taken to mean the user may become a referent, so the flag is simply
            // whether anything was returned.
            Boolean canBecomeReferent = liveDoc != null;
            request.setAttribute("canBecomeReferent", canBecomeReferent);
            
            // The activity is fetched again by the context document's id, and the first document
            // of the result is what gets rendered, not documentContext's own document.
            Documents proxies = (Documents) nuxeoController.executeNuxeoCommand(new RetrieveActiviteByIdCommand(documentContext.getDoc().getId()));
            // récupération de l'activité
            Document doc = proxies.get(0);
            
            // buildActivite also resolves the dun name when the stats.enable system property is
            // "true". The statistics log entry below can therefore carry it.
            act = buildActivite(request, response, doc, nuxeoController);

        }
        
        // Si activité trouvée
        if (act != null) {
            // The request attributes set here ("activity", "voc", "refForm") are what the returned
            // detailActivite view reads.
            request.setAttribute("activity", act);
            // vocabulary to become referent
            VocabularyEntry vocNivRef = VocabularyHelper.getVocabularyEntry(nuxeoController, "unu_niveauReferent");
            // The children of the unu_niveauReferent vocabulary entry are the referent levels
            // offered in the become-referent form.
            Collection<VocabularyEntry> childrenValue = vocNivRef.getChildren().values();
            request.setAttribute("voc", childrenValue);

            // instanciation du formulaire
            request.setAttribute("refForm", new ReferentBean());

            // position courant Nuxeo
            nuxeoController.setCurrentDoc(act.getOriginalDocument());

            // Ajout des liens contextuels
            nuxeoController.insertContentMenuBarItems();

            // Passage vers la page JSP
            returnPage = ACTIVITE_PAGE;
            
            // Statistics logging
            try {
            	// The portal context gives access to the underlying HTTP session, where webIdACA
            	// is read. It can be null and is passed as-is into the log entry.
            	PortalControllerContext portalControllerContext = nuxeoController.getPortalCtx();
            	HttpServletRequest httpServletRequest = portalControllerContext.getHttpServletRequest();
            	String webIdACA = (String)(httpServletRequest.getSession().getAttribute("webIdACA"));
            	
            	@SuppressWarnings("unchecked")
				Map<String, Boolean> consultedActivities = (Map<String, Boolean>)(session.getAttribute("consultHasBeenLogged", PortletSession.APPLICATION_SCOPE));
            	if(consultedActivities == null) {
            		consultedActivities = new HashMap<String, Boolean>();
            	}
            	Boolean activitesHasBeenLogged = consultedActivities.get(act.getWebId());
            	
	            // Each activity is logged at most once per session. The first view stores TRUE
	            // under its webId, and later views see TRUE and skip; a missing entry counts as
	            // not logged. The map is stored back every time, so a freshly created map is kept.
	            // When info logging is disabled nothing is recorded, so a later enabled view is
	            // still logged as the first.
	            if(STAT_LOGGER.isInfoEnabled() && BooleanUtils.isNotTrue(activitesHasBeenLogged)) {
	            	STAT_LOGGER.info(LoggerFormatter.buildLogEntryConsultation(act, webIdACA));
	            	consultedActivities.put(act.getWebId(), Boolean.TRUE);
	            	session.setAttribute("consultHasBeenLogged", consultedActivities, PortletSession.APPLICATION_SCOPE);
	            }
	        } catch (Exception e) {
	            // Any failure while writing statistics only produces a warning, so the activity
	            // page still renders.
	            logger.warn("Impossible de logger l'action", e);
	        }

        }


        ControllerContext controllerContext = (ControllerContext) nuxeoController.getPortalCtx().getControllerCtx();

        // The back-page marker is set only once per principal scope. Once present it is kept, so
        // the return link keeps pointing to the page recorded first. It is not overwritten on
        // later renders, and this step runs even when no activity was found.
        if (controllerContext.getAttribute(ControllerCommand.PRINCIPAL_SCOPE, "osivia.backPageMarker") == null) {

            String backPageMarker = (String) controllerContext.getAttribute(Scope.REQUEST_SCOPE, "controlledPageMarker");
            // On positionne dans le contexte de contrôle l'id de permet de connaître la page de retour
            controllerContext.setAttribute(ControllerCommand.PRINCIPAL_SCOPE, "osivia.backPageMarker", backPageMarker);
            // The refreshBack flag is set together with the marker, so it is also written only on
            // that first pass.
            controllerContext.setAttribute(ControllerCommand.PRINCIPAL_SCOPE, "osivia.refreshBack", true);


        }

        return returnPage;
    }

    /**
     * Déclaration de l'utilisateur comme référent au niveau choisi.
     *
     * @param refForm the referent form
     * @param result the binding result
     * @param response an action response
     * @param request an action request
     * @param session the portlet session
     * @throws ParseException
     * @throws PortletException
     */

    @ActionMapping(params = "action=becomeReferent")
    public void levelSelected(@ModelAttribute ReferentBean refForm,  BindingResult result,
            ActionResponse response, ActionRequest request, PortletSession session) throws ParseException, PortletException {
        NuxeoController nuxeoController = new NuxeoController(request, response, portletContext);

        // The selected referent level comes from the bound ReferentBean form field.
        String level = refForm.getLevelSelected();
        PortalWindow window = WindowFactory.getWindow(request);
        String pathAct = window.getProperty(PIA_CMS_URI);

        // The logged person must be present in the request, because its uid is dereferenced below
        // without a null check.
        DirectoryPerson person = (DirectoryPerson) request.getAttribute("osivia.loggedPerson");

        // Commands run through this controller use the live version from here on, unlike the view,
        // which stays in non-live mode. The activity is then fetched again by id exactly as in
        // showActivite.
        nuxeoController.setDisplayLiveVersion("1");
        NuxeoDocumentContext documentContext = NuxeoController.getDocumentContext(request, response, this.getPortletContext(), pathAct);
        Documents proxies = (Documents) nuxeoController.executeNuxeoCommand(new RetrieveActiviteByIdCommand(documentContext.getDoc().getId()));
        Document doc = proxies.get(0);
        // The command records the current user's uid at the chosen level on the first fetched
        // document. No render parameter is set, so the following render shows the same window
        // again.
        nuxeoController.executeNuxeoCommand(new BecomeReferentCommand(person.getUid(), level, doc));

    }


    /**
     * Supprimer un référents d'une activité .
     * @param uid
     * @param response an action response
     * @param request an action request
     * @param session the portlet session
     * @throws ParseException
     * @throws PortletException
     */

    @ActionMapping(params = "action=deleteReferent")
    public void deleteReferent(@RequestParam String uid,  ActionResponse response, ActionRequest request, PortletSession session) throws ParseException, PortletException {
        PortalWindow window = WindowFactory.getWindow(request);
        String pathAct = window.getProperty(PIA_CMS_URI);

        NuxeoController nuxeoController = new NuxeoController(request, response, portletContext);
        // The live version is used as in levelSelected, and the activity is refetched by the
        // context document's id.
        nuxeoController.setDisplayLiveVersion("1");
        NuxeoDocumentContext documentContext = NuxeoController.getDocumentContext(request, response, this.getPortletContext(), pathAct);
        Documents proxies = (Documents) nuxeoController.executeNuxeoCommand(new RetrieveActiviteByIdCommand(documentContext.getDoc().getId()));
        Document doc = proxies.get(0);
        // The uid comes straight from the request parameter and names the referent removed from
        // the first fetched document.
        nuxeoController.executeNuxeoCommand(new DeleteReferentCommand(uid, doc));
    }


    /**
     * Serves the resource id "exportPDF". Other resource ids fall through to serveResource below.
     */
    @ResourceMapping("exportPDF")
    public void exportPdf(ResourceRequest resourceRequest, ResourceResponse resourceResponse) throws PortletException {

        PortalWindow window = WindowFactory.getWindow(resourceRequest);
        String pathAct = window.getProperty(PIA_CMS_URI);

        // A blank path writes nothing to the response, and no error is raised.
        if (StringUtils.isNotBlank(pathAct)) {

            NuxeoController nuxeoController = new NuxeoController(resourceRequest, resourceResponse, portletContext);

            // récupération de l'activité
            NuxeoDocumentContext documentContext = NuxeoController.getDocumentContext(resourceRequest, resourceResponse, this.getPortletContext(), pathAct);
            Documents proxies = (Documents) nuxeoController.executeNuxeoCommand(new RetrieveActiviteByIdCommand(documentContext.getDoc().getId()));
            Document doc = proxies.get(0);

            // The bean comes from commonInitialization rather than buildActivite, so the export
            // never performs the dun lookup. Any exception from building or writing is wrapped in
            // PortletException.
            try {
                // génération du pdf
                this.exportService.writePdf(resourceRequest, resourceResponse, this.getPortletContext(), this.commonInitialization(resourceRequest, doc, nuxeoController));
            } catch (Exception e) {
                throw new PortletException(e);
            }
        }

    }


    /**
     * Default resource mapping, which hands every other resource request to
     * CMSPortlet.serveResource.
     */
    @ResourceMapping
    public void serveResource(ResourceRequest resourceRequest, ResourceResponse resourceResponse, PortletSession session) throws PortletException, IOException  {
    	super.serveResource(resourceRequest, resourceResponse);
    }






    /**
     * contacter un utilisateur pour une activité.
     *
     * @param refForm the contact form
     * @param result the binding result
     * @param response an action response
     * @param request an action request
     * @param session the portlet session
     */

    @ActionMapping(params = "action=toContact")

    public void sendMail(@ModelAttribute ReferentBean refForm, BindingResult result, ActionResponse response, ActionRequest request, PortletSession session) throws PortletException {


        // The logged person is the sender. Its email becomes the From address, so a logged person
        // is required.
        DirectoryPerson person = (DirectoryPerson) request.getAttribute("osivia.loggedPerson");

        // The mail session is built from the JVM system properties with no authenticator, so the
        // SMTP host and related settings come from whatever mail.* properties the JVM holds.
        Properties props = System.getProperties();
        Session mailSession = Session.getInstance(props, null);
        MimeMessage msg = new MimeMessage(mailSession);

        try {
            msg.setFrom(new InternetAddress(person.getEmail()));

            msg.setSubject(refForm.getSubject(), "UTF-8");

            String mailDestinataire = refForm.getEmail();

            // Parsing with strict set to false accepts a comma-separated list, so one form field
            // can give several recipients. A malformed address raises AddressException.
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mailDestinataire, false));


            // The body is a single UTF-8 text part inside a multipart container.
            Multipart mp = new MimeMultipart();
            MimeBodyPart txtPart = new MimeBodyPart();
            txtPart.setText(refForm.getBodyMail(), "UTF-8");
            mp.addBodyPart(txtPart);

            msg.setContent(mp);
            msg.setSentDate(new Date());


            // getTransport() returns the session's default transport. The cast requires that
            // default to be SMTP.
            SMTPTransport t = (SMTPTransport) mailSession.getTransport();

            // The finally block closes the transport even when connecting or sending fails.
            try {
                t.connect();
                t.sendMessage(msg, msg.getAllRecipients());
            } finally {
                t.close();
            }

        } catch (AddressException e) {
            logger.error("erreur envoi mail", e);
            throw new PortletException(e);

        } catch (MessagingException e) {
            logger.error("erreur envoi mail", e);
            throw new PortletException(e);
        }
        
        // Statistics logging
        try {
        	// The activity is rebuilt through buildActivite only to obtain its webId and dun for
        	// the contact log entry.
        	NuxeoController nuxeoController = new NuxeoController(request, response, portletContext);
        	PortalControllerContext portalControllerContext = nuxeoController.getPortalCtx();
        	HttpServletRequest httpServletRequest = portalControllerContext.getHttpServletRequest();
        	String webIdACA = (String)(httpServletRequest.getSession().getAttribute("webIdACA"));
        	
            PortalWindow window = WindowFactory.getWindow(request);
            String pathAct = window.getProperty(PIA_CMS_URI);

            // liveMode OFF
			NuxeoDocumentContext documentContext = NuxeoController.getDocumentContext(request, response, this.getPortletContext(), pathAct);
			
            // récupération de l'activité
            Documents proxies = (Documents) nuxeoController.executeNuxeoCommand(new RetrieveActiviteByIdCommand(documentContext.getDoc().getId()));
            Document doc = proxies.get(0);

            ActiviteBean act = buildActivite(request, response, doc, nuxeoController);
            
        	@SuppressWarnings("unchecked")
			Map<String, Boolean> contactedActivities = (Map<String, Boolean>)(session.getAttribute("contactHasBeenLogged", PortletSession.APPLICATION_SCOPE));
        	if(contactedActivities == null) {
        		contactedActivities = new HashMap<String, Boolean>();
        	}
        	Boolean activitesHasBeenLogged = contactedActivities.get(act.getWebId());
        	
            // The once-per-session rule is the same as in showActivite: log only if info is
            // enabled and the webId is not yet marked TRUE, then store the map back.
            if(STAT_LOGGER.isInfoEnabled() && BooleanUtils.isNotTrue(activitesHasBeenLogged)) {
            	STAT_LOGGER.info(LoggerFormatter.buildLogEntryContact(act, webIdACA));
            	contactedActivities.put(act.getWebId(), Boolean.TRUE);
            	session.setAttribute("contactHasBeenLogged", contactedActivities, PortletSession.APPLICATION_SCOPE);
            }
        } catch (Exception e) {
            // A statistics failure is only warned about, and the mail has already been sent by
            // this point.
            logger.warn("Impossible de logger l'action", e);
        }


    }


    /**
     * Sets the portlet config.
     *
     * @param portletConfig
     *            the new portlet config
     */
    @Override
    public void setPortletConfig(PortletConfig portletConfig) {
        // This is stored here so that postConstruct can pass it to the inherited init.
        this.portletConfig = portletConfig;
    }


    @Override
    public void setPortletContext(PortletContext portletContext) {
        // This context is used for every NuxeoController created by the handlers.
        this.portletContext = portletContext;
    }


    /**
     * Extends commonInitialization with the dun name, which is used only for statistics. The view
     * and the contact action call this method; PDF export does not.
     */
    private ActiviteBean buildActivite(PortletRequest request, PortletResponse response, Document doc, NuxeoController nuxeoCtl) throws PortletException {

        ActiviteBean act = commonInitialization(request, doc, nuxeoCtl);

        
        // Récupération des informations de dunname
        String stats = System.getProperty("stats.enable");
        
        // The system property is compared case-insensitively. A missing property gives null, which
        // is not equal to "true", so the lookup is skipped.
        if(StringUtils.equalsIgnoreCase(stats, "true")) {
	        // Attrapage de la dun
	        String idDun = doc.getPath().substring(0, doc.getPath().lastIndexOf('/'));
	        NuxeoDocumentContext documentContext = NuxeoController.getDocumentContext(request, response, this.getPortletContext(), idDun);
	        Document dun = documentContext.getDoc();
	        
	        // The dun:subtitle value is preferred and the title is the fallback. The chosen value
	        // is trimmed before being stored on the bean.
	        String dunName = dun.getString("dun:subtitle");
	        if(dunName == null) {
	        	dunName = dun.getTitle();
	        }
	        dunName = dunName.trim();
	        
	        // Positionner dans ctx pour stats
	        act.setDun(dunName);
        }

        return act;
    }


    /**
     * Construit le bean de l'activité et complète les réseaux sociaux des référents.
     *
     * @param request
     * @param doc
     * @param nuxeoCtl
     * @return the activite bean
     */
    private ActiviteBean commonInitialization(PortletRequest request, Document doc, NuxeoController nuxeoCtl) {
        // With no principal the user is treated as a guest. The guest label then serves as
        // uidCurrent and never matches a referent uid.
        final Principal principal = request.getUserPrincipal();

        // identifant de l'utilisateur connecte
        String uidCurrent = principal != null ? principal.getName() : "Utilisateur Invité";
        
        // The "connected" request attribute tells the view whether anyone is logged in.
        request.setAttribute("connected", principal != null);

        ActiviteBean act = this.convertNuxeoDocToActiviteBean(doc, nuxeoCtl, uidCurrent);

        // A viaeduc permalink is computed only when unum:groupeViaeduc is non-blank. Otherwise the
        // bean's viaeduc stays unset.
        if (StringUtils.isNotBlank(doc.getString("unum:groupeViaeduc"))) {
            String link = (String) nuxeoCtl.executeNuxeoCommand(new PermalinkCommand("viaeduclink", doc));
            act.setViaeduc(link);
        }

        // A referent list is null when the activity has no referent at that level, hence the null
        // checks. Each referent costs one profile lookup through Nuxeo.
        if (act.getLstReferent1() != null) {
            for (ReferentBean referent : act.getLstReferent1()) {
                this.buildSocialNetworks(nuxeoCtl, referent);
            }
        }
        if (act.getLstReferent2() != null) {
            for (ReferentBean referent : act.getLstReferent2()) {
                this.buildSocialNetworks(nuxeoCtl, referent);
            }
        }
        if (act.getLstReferent3() != null) {
            for (ReferentBean referent : act.getLstReferent3()) {
                this.buildSocialNetworks(nuxeoCtl, referent);
            }
        }

        return act;
    }


    /**
     * @param nuxeoCtl
     * @param referent
     */
    private void buildSocialNetworks(NuxeoController nuxeoCtl, ReferentBean referent) {
        // The referent's user profile is fetched by uid. Each entry of its social-networks list is
        // a map whose type and url become one LinkBean.
        Document userProfile = (Document) nuxeoCtl.executeNuxeoCommand(new GetUserProfileCommand(referent.getUid()));
        PropertyList socialnetworks = userProfile.getProperties().getList("ttc_userprofile:socialnetworks");
        if (socialnetworks != null) {
            for (Object socialnetworkO : socialnetworks.list()) {
                PropertyMap socialnetworkM = (PropertyMap) socialnetworkO;
                // Links are appended to the referent's existing list, so calling this twice on the
                // same bean would duplicate them.
                referent.getSocialnetworks().add(new LinkBean(socialnetworkM.getString("type"), socialnetworkM.getString("url")));
            }
        }
    }


    /**
     * Convert nuxeo doc to activite bean.
     *
     * @param doc
     *            the doc
     * @param nxController
     *            the nx controller
     * @param uidCurrent
     *            the current's user uid
     * @return the activite bean
     */
    private ActiviteBean convertNuxeoDocToActiviteBean(Document doc, NuxeoController nxController, String uidCurrent) {

        ActiviteBean res = new ActiviteBean();
        res.setId(doc.getId());
        // This webId is the key used by both statistics maps in the handlers.
        res.setWebId(doc.getString("ttc:webid"));

        String label;

        // level
        label = VocabularyHelper.getVocabularyLabel(nxController, "unu_niveau", doc.getString("unum:niv"));
        // Level, duration and transferability store the vocabulary label for the stored key, not
        // the key itself.
        res.setLevel(label);

        // duration
        label = VocabularyHelper.getVocabularyLabel(nxController, "unu_duree", doc.getString("unum:duree"));
        res.setDuration(label);


        // transferability
        label = VocabularyHelper.getVocabularyLabel(nxController, "unu_transferabilite", doc.getString("acrp:transferabilite"));
        res.setTransferability(label);


        // summary
        res.setSummary(doc.getProperties().getString("unum:resume"));

        // scenario
        res.setScenario(toHtml(nxController, doc.getProperties().getString("unum:scenario")));

        // traps
        res.setTrap(toHtml(nxController, doc.getProperties().getString("unum:piege")));

        // analyzes
        res.setAnalysis(toHtml(nxController, doc.getProperties().getString("unum:analyse")));

        // title
        res.setTitle(doc.getTitle());

        res.setLastContributor(doc.getProperties().getString("dc:lastContributor"));

        // author
        String uidAuthor = doc.getProperties().getString("dc:creator");
        // A blank dc:creator leaves the author unset. A directory hit gives the display name,
        // defaulting to empty when that name is null. An unknown uid is shown as the raw uid.
        if (StringUtils.isNotBlank(uidAuthor)) {
            // The directory service is inherited from CMSPortlet.
            DirectoryPerson person = this.getDirectoryService().getPerson(uidAuthor);
            if (person != null) {
                res.setAuthor(StringUtils.defaultString(person.getDisplayName()));
            } else {
                res.setAuthor(uidAuthor);
            }
        }

        // experitheque
        res.setExperitheque(doc.getProperties().getBoolean("unum:experitheque"));

        // expe
        res.setUrlExpe(doc.getProperties().getString("unum:urlExpe"));

        PropertyList lst;
        // list disciplines
        lst = doc.getProperties().getList("acrp:disciplines");
        // Lists converted with the single-argument overload keep their raw values. The overload
        // that takes a vocabulary name translates each value into labels.
        res.setLstDisciplines(propertyStringToListString(lst));

        // list publics
        lst = (PropertyList) doc.getProperties().get("acrp:niveauxEducatifs");
        res.setLstPublics(propertyStringToListString("carto_publicVise", lst, nxController));


        // list natures pédagogiques
        lst = (PropertyList) doc.getProperties().get("acrp:naturesPedagogiques");
        res.setLstPedagogicals(propertyStringToListString("unu_naturepeda", lst, nxController));


        // list parcours
        lst = (PropertyList) doc.getProperties().get("unum:parcours");
        res.setLstParcours(propertyStringToListString(lst));

        // list axes
        lst = (PropertyList) doc.getProperties().get("unum:axe");
        res.setLstAxes(propertyStringToListString(lst));

        // list practices
        lst = (PropertyList) doc.getProperties().get("acrp:pratique");
        res.setLstPractices(propertyStringToListString("unu_pratiques", lst, nxController));

        // list cadres d'utilisation
        lst = (PropertyList) doc.getProperties().get("acrp:cadresUtilisations");
        res.setLstCadres(propertyStringToListString("unu_modalite", lst, nxController));

        // list lieux
        lst = (PropertyList) doc.getProperties().get("acrp:lieu");
        res.setLstPlaces(propertyStringToListString("unu_lieu", lst, nxController));


        // list outils
        lst = (PropertyList) doc.getProperties().get("acrp:outils");
        res.setLstTools(propertyStringToListString(lst));

        // reperes
        PropertyMap reperes = doc.getProperties().getMap("unum:reperes");
        if (reperes != null) {
            res.setReperePrincipal(reperes.getString("principal"));
            res.setRepereOther(reperes.getString("other"));
        }

        lst = (PropertyList) doc.getProperties().get("acrp:competences");
        // Passing a null vocabulary name makes the three-argument overload copy values
        // untranslated, the same as the single-argument one.
        res.setLstCompetence(propertyStringToListString(null, lst, nxController));

        // list software
        lst = (PropertyList) doc.getProperties().get("unum:logicielLocal");
        res.setLstSoftware(propertyStringToListString(null, lst, nxController));

        lst = (PropertyList) doc.getProperties().get("unum:logicielInternet");
        List<LinkBean> lstESoftware = new ArrayList<LinkBean>();
        // Each unum:logicielInternet entry is a map whose name and url form one link.
        for (int i = 0; i < lst.size(); i++) {
            lstESoftware.add(new LinkBean(lst.getMap(i).getString("name"), lst.getMap(i).getString("url")));
        }
        // text à la place du val key
        res.setLstESoftware(lstESoftware);

        lst = (PropertyList) doc.getProperties().get("unum:referents");
        
        List<ReferentBean> lstRefLevel1 = null;
        List<ReferentBean> lstRefLevel2 = null;
        List<ReferentBean> lstRefLevel3 = null;
        
        List<String> listRneCurrent = null;
        for (Object referentsO : lst.list()) {
            PropertyMap referentMap = (PropertyMap) referentsO;
            
            // Only the current user's own referent entry supplies the rnes codes used later for
            // the geolocation warning.
            if (StringUtils.equals(uidCurrent, referentMap.getString("uid"))) {
                PropertyList rnePList = referentMap.getList("rnes");
                if (rnePList != null) {
                    listRneCurrent = new ArrayList<String>(rnePList.size());
                    for(Object rneO : rnePList.list()) {
                        listRneCurrent.add((String)rneO);
                    }
                }
            }
            
            // vérifier si un reférent pour avoir le label à afficher
            Integer iLevel = new Integer(referentMap.getString("niveau"));

            switch (iLevel) {
                case 1:
                    // Lists are created lazily, and a level's label is looked up only when its
                    // first referent appears. For example, niveau values "1", "3", "1" give two
                    // level-1 referents, a null level-2 list with no label, and one level-3
                    // referent.
                    if (lstRefLevel1 == null) {
                        lstRefLevel1 = new ArrayList<ReferentBean>();
                        res.setLabelReferent1(VocabularyHelper.getVocabularyLabel(nxController, "unu_niveauReferent", "1"));
                    }
                    lstRefLevel1.add(new ReferentBean(referentMap, uidCurrent, uidAuthor));
                    break;

                case 2:
                    if (lstRefLevel2 == null) {
                        lstRefLevel2 = new ArrayList<ReferentBean>();
                        res.setLabelReferent2(VocabularyHelper.getVocabularyLabel(nxController, "unu_niveauReferent", "2"));
                    }
                    lstRefLevel2.add(new ReferentBean(referentMap, uidCurrent, uidAuthor));
                    break;
                case 3:
                    if (lstRefLevel3 == null) {
                        lstRefLevel3 = new ArrayList<ReferentBean>();
                        res.setLabelReferent3(VocabularyHelper.getVocabularyLabel(nxController, "unu_niveauReferent", "3"));
                    }
                    lstRefLevel3.add(new ReferentBean(referentMap, uidCurrent, uidAuthor));
                    break;    
                default:
                    break;
            }

        }

        res.setLstReferent1(lstRefLevel1);
        res.setLstReferent2(lstRefLevel2);
        res.setLstReferent3(lstRefLevel3);

        
        boolean displayWarning = false;
        // The warning concerns only establishments whose etb:ou matches one of the current user's
        // rnes codes. A user with no referent entry or no rnes always gets false.
        if(CollectionUtils.isNotEmpty(listRneCurrent)) {
            PropertyList etbList = doc.getProperties().getList("unum:etablissements");
            if(etbList != null) {
                for(String rneCurrent : listRneCurrent) {
                    for (Object etb : etbList.list()) {
                        PropertyMap etbMap = (PropertyMap) etb;
                        String rne = etbMap.getString("etb:ou");
                        if (StringUtils.equals(rne, rneCurrent)) {
                            PropertyList localisationsList = etbMap.getList("etb:ENTOrganisationGeoLoc");
                            // Geolocation must hold exactly two entries: index 0 is the longitude
                            // and index 1 is the latitude. For example, ["2.35","48.85"] passes,
                            // while ["2.35"] or a non-numeric entry sets the warning.
                            if(localisationsList == null || localisationsList.size() != 2) {
                                displayWarning = true;
                            } else {
                                // Valider les coordonnées à mettre sur la carte
                                String lat = (String)localisationsList.list().get(1);
                                String lon = (String)localisationsList.list().get(0);
                                if(!NumberUtils.isNumber(lat) || !NumberUtils.isNumber(lon)) {
                                    displayWarning = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        res.setDisplayWarning(displayWarning);
        
   
        // A missing unum:shareable value counts as false through isTrue.
        res.setShareable(BooleanUtils.isTrue(doc.getProperties().getBoolean("unum:shareable")));

        res.setDomainId(doc.getProperties().getString("ttc:domainID"));

        PropertyMap map = doc.getProperties().getMap("ttc:vignette");
        // An activity with its own vignette links to that file. Otherwise the default picture
        // found by webId is used with an extra img-responsive class; if it cannot be resolved, src
        // is empty.
        if (map != null) {
            String urlVignette = nxController.createFileLink(doc, "ttc:vignette");
            res.setUrlVignette("<img class=\"kartoun-titre-img-float\" src=\"" + urlVignette + "\" />");
        } else {
            String urlVignette = getPictureLinkByWebId(nxController, VIGNETTE_DEFAUT_WEBID);
            res.setUrlVignette("<img class=\"kartoun-titre-img-float img-responsive\" src=\"" + urlVignette + "\" />");
        }

        res.setDatePublication(doc.getDate("dc:issued"));
        res.setDateModification(doc.getDate("dc:modified"));
        
        // A path ending in ".proxy" is treated as the published version, and anything else is
        // marked as a draft.
        if (doc.getPath().endsWith(".proxy")) {
            res.setDraft(false);
        } else {
            res.setDraft(true);
        }

        // Gestion des pièces jointes
        PropertyList files = doc.getProperties().getList("files:files");
        // Attachments map each filename to a link built from the document path and the file's
        // index. A duplicate filename keeps only the last index.
        if (null != files && !files.isEmpty()) {
            HashMap<String, String> mapPj = new HashMap<String, String>(files.size());
            for (int idx = 0; idx < files.size(); idx++) {
                // filename
                mapPj.put(files.getMap(idx).getString("filename"), nxController.createAttachedFileLink(doc.getPath(), String.valueOf(idx)));
            }
            res.setPj(mapPj);
        }
        // The source document is kept so that showActivite can set it as the controller's current
        // document.
        res.setOriginalDocument(doc);

        return res;
    }


    /**
     * Gestion des images insérées dans le texte html (Conversion du src "chemin virtuel" en "chemin réel".)
     *
     * @param nuxeoController
     *            the nuxeo controller
     * @param value
     *            the value
     * @return the string
     */
    private String toHtml(NuxeoController nuxeoController, String value) {
        // Null becomes the empty string. Other values have their embedded image sources converted
        // by the controller.
        if (value != null) {
            return nuxeoController.transformHTMLContent(value);
        }
        return "";
    }

    /**
     * Permet de récupérer l'URL d'une image sur son path corpus à partir de son identifiant unique.
     *
     * @param nuxeoController
     *            the nuxeo controller
     * @param webId
     *            the image unique identifier
     * @return image URL
     */
    private String getPictureLinkByWebId(NuxeoController nuxeoController, String webId) {
        // Chemin de l'image par défaut
        String vignetteGeneriquePath = NuxeoController.webIdToFetchPath(webId);

        // Conversion en chemin réel dans le corpus
        ICMSService cmsService = NuxeoController.getCMSService();
        String vignetteCmsPath;
        // The webId fetch path is adapted to a real CMS path. On a CMSException an empty string is
        // returned and no picture link is created.
        try {
            vignetteCmsPath = cmsService.adaptWebPathToCms(nuxeoController.getCMSCtx(), vignetteGeneriquePath);
        } catch (CMSException e) {
            // En cas d'erreur on n'affiche pas d'image.
            return "";
        }

        // Création du lien pour la vignette
        return nuxeoController.createPictureLink(vignetteCmsPath, "Original");
    }

    /**
     * Convert nuxeo object in string.
     *
     * @param lst
     *            the lst
     * @return the list
     */
    private List<String> propertyStringToListString(String vocabularyName, PropertyList lst, NuxeoController nxController) {
        // Each value is split on '/', each key is replaced by its vocabulary label or kept when no
        // label exists, and the parts are joined with " / ". For example, "a/b" with only "a"
        // known gives "LabelA / b". StringUtils.split drops empty tokens, so "a//b" yields two
        // parts. A null list returns an empty list.
        String property;
        List<String> lstString = new ArrayList<String>();
        if (lst != null) {
            for (Object propertyO : lst.list()) {
                property = (String) propertyO;
                if(vocabularyName != null) {
                    String[] keys = StringUtils.split(property, '/');
                    StringBuilder vocabSb = new StringBuilder();
                    String vocabularyLabel;
                    for(int i = 0; i < keys.length; i++) {
                        if(i > 0) {
                            vocabSb.append(" / ");
                        }
                        vocabularyLabel = VocabularyHelper.getVocabularyLabel(nxController, vocabularyName, keys[i]);
                        if(vocabularyLabel != null) {
                            vocabSb.append(vocabularyLabel);
                        } else {
                            vocabSb.append(keys[i]);
                        }
                    }
                    lstString.add(vocabSb.toString());
                } else {
                    lstString.add(property);
                }
            }
        }
        return lstString;
    }

    /**
     * Convert nuxeo object in string.
     *
     * @param lst
     *            the lst
     * @return the list
     */
    private List<String> propertyStringToListString(PropertyList lst) {
        // Copies each string value unchanged. A null list returns an empty list instead of null.
        String property;
        List<String> lstString = new ArrayList<String>();
        if (lst != null) {
            for (Object propertyO : lst.list()) {
                property = (String) propertyO;
                lstString.add(property);
            }
        }
        return lstString;
    }

}
