/*
 * A portal plugin that, during CMS customization, adds three document types, three fragment types,
 * a cartography tab group and a domain contextualization to the registries the context exposes,
 * then adds itself to the menubar modules. As a menubar module it edits content menubars. It
 * removes the lock and share-by-email items, and for UsageNum documents flagged shareable it adds
 * share links under the existing SHARE dropdown. init must run before customization, because the
 * URL factory and bundle factory it looks up are used later for permalinks and fragment labels.
 * Each share link is built from a permalink derived from the document's webid.
 */
package fr.cybero.cartoun.plugin;

import fr.cybero.cartoun.plugin.cms.CartounDomainContextualization;
import fr.cybero.cartoun.plugin.fragment.BapeSelectorFragmentModule;
import fr.cybero.cartoun.plugin.fragment.CleanSelectorsFragmentModule;
import fr.cybero.cartoun.plugin.fragment.WebIdACASelectorFragmentModule;
import fr.cybero.cartoun.plugin.theming.CartographyTabGroup;
import fr.cybero.portail.cms.nuxeo.api.NuxeoController;
import fr.cybero.portail.cms.nuxeo.api.domain.AbstractPluginPortlet;
import fr.cybero.portail.cms.nuxeo.api.domain.FragmentType;
import fr.cybero.portail.cms.nuxeo.api.domain.IMenubarModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.portlet.MimeResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.nuxeo.ecm.automation.client.model.Document;
import org.osivia.portal.api.PortalException;
import org.osivia.portal.api.cms.DocumentType;
import org.osivia.portal.api.context.PortalControllerContext;
import org.osivia.portal.api.customization.CustomizationContext;
import org.osivia.portal.api.internationalization.Bundle;
import org.osivia.portal.api.internationalization.IBundleFactory;
import org.osivia.portal.api.internationalization.IInternationalizationService;
import org.osivia.portal.api.locator.Locator;
import org.osivia.portal.api.menubar.MenubarDropdown;
import org.osivia.portal.api.menubar.MenubarItem;
import org.osivia.portal.api.theming.TabGroup;
import org.osivia.portal.api.urls.IPortalUrlFactory;
import org.osivia.portal.core.cms.CMSException;
import org.osivia.portal.core.cms.CMSExtendedDocumentInfos;
import org.osivia.portal.core.cms.CMSPublicationInfos;
import org.osivia.portal.core.cms.CMSServiceCtx;
import org.osivia.portal.core.cms.DomainContextualization;

public class CartounPlugin extends AbstractPluginPortlet implements IMenubarModule {

    /** Plugin name. */
    private static final String PLUGIN_NAME = "cartoun.plugin";


    /** Facebook app id */
    private static final String FB_APP_ID = System.getProperty("acrennes.sites.cartoun.facebook.app.id");

    
    /**
     * Built in init from this class's class loader and used to localize fragment type labels.
     */
    private IBundleFactory bundleFactory;
    
    /** Menubar items removed from the content menubar. */
    private static final Set<String> itemsToRemove = new HashSet<String>(Arrays.asList("LOCK_URL",
                          "SHARE_BY_EMAIL"));
	/** URL factory. */
	private IPortalUrlFactory urlFactory;	

    @Override
    public void init() throws PortletException {
        // super.init() runs first, then both services are looked up by MBean name; the fields stay
        // null if init has not run.
        super.init();

    	// URL factory
    	this.urlFactory = (IPortalUrlFactory) Locator.findMBean(IPortalUrlFactory.class, "osivia:service=UrlFactory");
        
        IInternationalizationService internationalizationService = (IInternationalizationService) Locator.findMBean(
                IInternationalizationService.class, "osivia:service=InternationalizationService");
        this.bundleFactory = internationalizationService.getBundleFactory(this.getClass().getClassLoader());         
    }
    
    
    
    @Override
    protected String getPluginName() {
        return PLUGIN_NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void customizeCMSProperties(String customizationID, CustomizationContext context) {
        // Document types
        customizeDocumentTypes(context);

        // Fragment types
        customizeFragmentTypes(context);

        // Tab groups
        customizeTabGroups(context);
        
        // Domain Contextualization
        customizeDomainContextualization(context);
        

        // Menubars
        List<IMenubarModule> menubars = this.getMenubars(context);
        // Adds this instance to the menubar module list, which is changed in place, so that
        // adaptContentMenuBar can be applied to content menubars.
        menubars.add(this);
    }
    
    
    private void customizeDomainContextualization(CustomizationContext context) {
        List<DomainContextualization> domainContextualizations = getDomainContextualizations(context);
        // Appends to the shared list and leaves any existing contextualizations in place.
        domainContextualizations.add(new CartounDomainContextualization());
    }

  
    private void customizeDocumentTypes(CustomizationContext context) {
        // Types are keyed by their own name, so Map.put replaces any earlier type with the same
        // name.
        Map<String, DocumentType> types = this.getDocTypes(context);

        // Service métier
        DocumentType sap = new DocumentType("UsageNumServiceMetier", true, true, true, false, true, false, new ArrayList<String>(0), "/default/templates/sap",
                "glyphicons glyphicons-tree-deciduous");
        // Only the service type has a template path; the folder and usage types pass null.
        types.put(sap.getName(), sap);

        // Dossier
        DocumentType dap = new DocumentType("UsageNumDossier", true, false, false, false, false, false, new ArrayList<String>(0), null,
                "glyphicons glyphicons-folder-closed");
        types.put(dap.getName(), dap);

        // Usage
        DocumentType activity = new DocumentType("UsageNum", false, false, false, false, false, true, new ArrayList<String>(0), null,
                "glyphicons glyphicons-activity", false, false);
        // The usage type uses the longer constructor with two extra false flags;
        // adaptContentMenuBar matches this same type name.
        types.put(activity.getName(), activity);
    }
	
	/**
     * Customize fragment types.
     *
     * @param context customization context
     */
    private void customizeFragmentTypes(CustomizationContext context) {
        // Labels are resolved for the context's locale, so the three fragment names can differ
        // between locales.
        Bundle bundle = this.bundleFactory.getBundle(context.getLocale());

        // Fragment types are appended to the list, and each module receives this portlet's
        // context.
        List<FragmentType> types = this.getFragmentTypes(context);

        // Bape selector
        FragmentType bapeSelector = new FragmentType("bape-selector", bundle.getString("FRAGMENT_TYPE_BAPE_SELECTOR"), new BapeSelectorFragmentModule(
                this.getPortletContext()));
        types.add(bapeSelector);

        FragmentType cleanSelectors = new FragmentType("clean-selectors", bundle.getString("FRAGMENT_TYPE_CLEAN_SELECTORS"),
                new CleanSelectorsFragmentModule(this.getPortletContext()));
        types.add(cleanSelectors);

        FragmentType webIdACASelector = new FragmentType("webIdACASelector", bundle.getString("FRAGMENT_TYPE_WEBID_SELECTORS"),
                new WebIdACASelectorFragmentModule(this.getPortletContext()));
        types.add(webIdACASelector);
    }

    private void customizeTabGroups(CustomizationContext context) {
        Map<String, TabGroup> tabGroups = this.getTabGroups(context);

        // Cartographie
        TabGroup cartography = new CartographyTabGroup(this.getDirectoryService());
        // Keyed by the group's own name; the group gets the directory service from the base
        // plugin.
        tabGroups.put(cartography.getName(), cartography);
    }	
    
    
    
    
    /*
     * Menubars
     */

	@Override
	public void adaptContentMenuBar(CMSServiceCtx ctx, List<MenubarItem> menuBar, CMSPublicationInfos publicationInfos, CMSExtendedDocumentInfos extendedDocumentInfos) throws CMSException {
		
		
    	/* Remove unwanted items */
        ListIterator<MenubarItem> menuBarIterator = menuBar.listIterator();
         
        // Removal goes through the ListIterator, so items can be dropped during iteration without
        // a ConcurrentModificationException; every item with a listed ID is removed.
        while (menuBarIterator.hasNext()) {
        	MenubarItem menubarItem = menuBarIterator.next();
        	if (itemsToRemove.contains(menubarItem.getId())) {
        		menuBarIterator.remove();
        	} 
        }
		
		
    	/* Share */
    	Document doc = (Document) ctx.getDoc();
    
    	// Share items are only considered when the context holds a document of type UsageNum; in
    	// any other case the menubar only loses the removed items.
    	if (doc != null) { 
	    	if (StringUtils.equals(doc.getType() ,"UsageNum")) {
	    		
	    		
	    		PortletRequest request = ctx.getRequest();
	    		MimeResponse response = ctx.getResponse();
				// The portal controller context built from the current request and response serves
				// both the permalink lookup and the dropdown lookup.
				PortalControllerContext pcc = new PortalControllerContext( getPortletContext() , request , response);
	    		
	    		
				String canonicalURL = null;
		    	try {
		    		
		    		// The webid property becomes a CMS path and then a permalink tagged "share"; a
		    		// PortalException is wrapped in CMSException to match the method's declared
		    		// exception.
		    		String webPath = NuxeoController.webIdToCmsPath(doc.getProperties().getString("ttc:webid"));
		    		canonicalURL = urlFactory.getPermaLink( pcc, null, null, webPath, "share" );
			    } catch (PortalException e) {
					throw new CMSException(e);
				}
		    	
		        String title = doc.getTitle();
		        String target = "_blank";
		        
		        // BooleanUtils.isTrue treats a missing shareable property (null) as false.
		        boolean shareable = BooleanUtils.isTrue(doc.getProperties().getBoolean("unum:shareable"));    
		        
		    	/* Share Menu */
		    	MenubarDropdown dropdown = getMenubarService().getDropdown(pcc, "SHARE");
		    	// Items attach to the existing SHARE dropdown; if it is absent or the document is
		    	// not shareable, nothing is added. Orders 2 to 5 place Twitter, Facebook, LinkedIn
		    	// and Viadeo in that order, each opening in a "_blank" target with Ajax disabled.
		    	if(dropdown != null && shareable) {
		    		MenubarItem item = new MenubarItem("SHARE_TWITTER", "Partager avec Twitter","social social-twitter", dropdown, 2, buildTwitterShareLink(canonicalURL, title), target, null,
		    				null);
		    		item.setAjaxDisabled(true);
		    		menuBar.add(item);
		    		// When no app id is set, order 3 is simply left unused in the dropdown.
		    		if (!StringUtils.isBlank(FB_APP_ID)) {
		    			 item = new MenubarItem( "SHARE_FB", "Partager avec Facebook", "social social-facebook", dropdown, 3, buildFacebookShareLink(canonicalURL), target, null,
		    					null);
		    			item.setAjaxDisabled(true);
		    			menuBar.add(item);
		    		}
		    		
		    		item = new MenubarItem("SHARE_LINKEDIN", "Partager avec LinkedIn", "social social-linked-in", dropdown, 4, buildLinkedInShareLink(canonicalURL), target, null,
		    				null);
		    		item.setAjaxDisabled(true);
		    		menuBar.add(item);

		    		item = new MenubarItem("SHARE_VIADEO", "Partager avec Viadeo", "viadeo-glyph", dropdown, 5, buildViadeoShareLink(canonicalURL), target, null, null);
		    		item.setAjaxDisabled(true);
		    		menuBar.add(item);
		    	}
	    	}
    	}
    }
	

    /**
     * Appends the permalink as the url parameter; for permalink P the result is the share base
     * followed by "?url=P".
     */
    private String buildViadeoShareLink(String canonicalURL) {
        StringBuilder linksb = new StringBuilder("https://partners.viadeo.com/share");

        linksb.append("?url=");
        linksb.append(canonicalURL);

        return linksb.toString();
    }    

    private String buildLinkedInShareLink(String canonicalURL) {
        // The base already carries mini=true, so the url parameter is joined with "&".
        StringBuilder linksb = new StringBuilder("https://www.linkedin.com/shareArticle?mini=true");

        linksb.append("&url=");
        linksb.append(canonicalURL);

        return linksb.toString();
    }

    /**
     * Spaces in the title become '+', then "+%23cartoun" adds a space and the "#cartoun" hashtag;
     * for example, the title "Mon usage" gives text=Mon+usage+%23cartoun, followed by &url= and
     * the permalink.
     */
    private String buildTwitterShareLink(String permaLinkUrl, String title) {
        StringBuilder linksb = new StringBuilder("https://twitter.com/intent/tweet?");

        linksb.append("text=");
        linksb.append(StringUtils.replace(title, " ", "+"));
        linksb.append("+");
        linksb.append("%23cartoun");

        linksb.append("&url=");
        linksb.append(permaLinkUrl);

        return linksb.toString();
    }
    
    /**
     * Uses the app id from the system property and display=page, and passes the same permalink as
     * both the shared href and the redirect_uri.
     */
    private String buildFacebookShareLink(String permaLinkUrl) {
        StringBuilder linksb = new StringBuilder("https://www.facebook.com/dialog/share?");

        linksb.append("app_id=");
        linksb.append(FB_APP_ID);
        linksb.append("&display=page");
        linksb.append("&href=");
        linksb.append(permaLinkUrl);
        linksb.append("&redirect_uri=");
        linksb.append(permaLinkUrl);

        return linksb.toString();
    }   
}
