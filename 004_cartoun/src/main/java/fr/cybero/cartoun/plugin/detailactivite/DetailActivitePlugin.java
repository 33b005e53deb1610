/*
 * Declares a portal plugin that adds the "UsageNum" document type to the CMS type map, inserts a
 * detail player ahead of any players already in the list, and registers itself as a menubar
 * module. The menubar hook adds a PDF export entry only for "UsageNum" documents. init must run
 * before adaptContentMenuBar, because the hook reads the bundle factory that init sets.
 */
package fr.cybero.cartoun.plugin.detailactivite;

import fr.cybero.portail.cms.nuxeo.api.domain.AbstractPluginPortlet;
import fr.cybero.portail.cms.nuxeo.api.domain.IMenubarModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.portlet.MimeResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.ResourceURL;

import org.apache.commons.lang.StringUtils;
import org.nuxeo.ecm.automation.client.model.Document;
import org.osivia.portal.api.cms.DocumentType;
import org.osivia.portal.api.customization.CustomizationContext;
import org.osivia.portal.api.internationalization.Bundle;
import org.osivia.portal.api.internationalization.IBundleFactory;
import org.osivia.portal.api.internationalization.IInternationalizationService;
import org.osivia.portal.api.locator.Locator;
import org.osivia.portal.api.menubar.MenubarGroup;
import org.osivia.portal.api.menubar.MenubarItem;
import org.osivia.portal.api.player.IPlayerModule;
import org.osivia.portal.core.cms.CMSException;
import org.osivia.portal.core.cms.CMSExtendedDocumentInfos;
import org.osivia.portal.core.cms.CMSPublicationInfos;
import org.osivia.portal.core.cms.CMSServiceCtx;

public class DetailActivitePlugin extends AbstractPluginPortlet implements IMenubarModule {

    /**
     * Returned by getPluginName to identify this plugin.
     */
    private static final String PLUGIN_NAME = "detail.activite.plugin";

    /** Internationalization bundle factory. */
    protected IBundleFactory bundleFactory;

    /**
     * 
     * Constructor
     * 
     */
    public DetailActivitePlugin() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init() throws PortletException {
        super.init();

        // Internationalization
        IInternationalizationService internationalizationService = (IInternationalizationService) Locator.findMBean(IInternationalizationService.class,
                "osivia:service=InternationalizationService");
        // The factory is built from this class's loader, so labels such as "label.export.pdf" are
        // looked up in this plugin's own resources.
        this.bundleFactory = internationalizationService.getBundleFactory(this.getClass().getClassLoader());

    }

    @Override
    protected String getPluginName() {
        return PLUGIN_NAME;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    protected void customizeCMSProperties(String customizationID, CustomizationContext context) {

        // Get doc types map
        Map<String, DocumentType> docTypes = getDocTypes(context);

        // New UsageNum doc type
        List<String> portalFormSubTypes = new ArrayList<String>(0);
        // The type is built with an empty subtype list, so no child types are declared for it.
        DocumentType activityDocType = new DocumentType("UsageNum", false, false, false, false, false, true, portalFormSubTypes, null, null, false, false, false);
        // put replaces any "UsageNum" entry already in the map.
        docTypes.put("UsageNum", activityDocType);

        // The detail player is inserted at index 0 of this list, ahead of every player added
        // before it.
        List<IPlayerModule> modules = getPlayers(context);

        // Insert detail activite player at first position (priority)
        modules.add(0, new DetailActivitePlayer(this.getPortletContext()));

        // Adding this instance makes adaptContentMenuBar part of the menubar modules for the
        // context.
        List<IMenubarModule> menubars = getMenubars(context);

        // Add own implementation of menubar module
        menubars.add(this);

    }

    /** {@inheritDoc} */
    public void adaptContentMenuBar(CMSServiceCtx cmsCtx, List<MenubarItem> menuBar, CMSPublicationInfos publicationInfos, CMSExtendedDocumentInfos extendedDocumentInfos)
            throws CMSException {

        Document doc = (Document) cmsCtx.getDoc();
        // StringUtils.equals returns false for a null type, so documents without a type, or of any
        // other type, leave the menu bar unchanged.
        if (doc != null && StringUtils.equals(doc.getType(), "UsageNum")) {

            PortletRequest request = cmsCtx.getRequest();
            MimeResponse response = cmsCtx.getResponse();

            ResourceURL resourceUrl = response.createResourceURL();
            // The resource ID "exportPDF" is what the portlet's resource request receives when
            // this link is followed.
            resourceUrl.setResourceID("exportPDF");

            String exportPDFUrl = resourceUrl.toString();

            Bundle bundle = this.bundleFactory.getBundle(request.getLocale());

            // The item sits in the SPECIFIC group with order 1 and opens the export in a new
            // window ("_blank").
            MenubarItem item = new MenubarItem("EXPORT_PDF", bundle.getString("label.export.pdf"), "glyphicons glyphicons-file-export", MenubarGroup.SPECIFIC, 1,
                    exportPDFUrl, "_blank", null, null);
            // Ajax is disabled so that following the link is not handled as an ajax request.
            item.setAjaxDisabled(true);
            menuBar.add(item);


        }

    }
}
