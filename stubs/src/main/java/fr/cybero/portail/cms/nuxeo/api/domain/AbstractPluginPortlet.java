package fr.cybero.portail.cms.nuxeo.api.domain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fr.cybero.portail.cms.nuxeo.api.CMSPortlet;

import javax.portlet.PortletException;

import org.osivia.portal.api.cms.DocumentType;
import org.osivia.portal.api.customization.CustomizationContext;
import org.osivia.portal.api.customization.CustomizationModuleMetadatas;
import org.osivia.portal.api.customization.ICustomizationModule;
import org.osivia.portal.api.customization.ICustomizationModulesRepository;
import org.osivia.portal.api.locator.Locator;
import org.osivia.portal.api.menubar.IMenubarService;
import org.osivia.portal.api.player.IPlayerModule;
import org.osivia.portal.api.theming.TabGroup;
import org.osivia.portal.core.cms.DomainContextualization;

/**
 * Stand-in for the portal's CMS plug-in portlet, a CMS portlet: init registers the plug-in, for the customization
 * {@link #CUSTOMIZATION_ID}, with the customization modules repository of the portlet context attribute
 * "CustomizationModulesRepository"; destroy unregisters it. A customization hands the context's lists and maps,
 * kept in its attributes (created when missing), to customizeCMSProperties.
 */
public abstract class AbstractPluginPortlet extends CMSPortlet implements ICustomizationModule {

    /** CMS customization identifier. */
    public static final String CUSTOMIZATION_ID = "osivia.customizer.cms.id";
    /** Document types attribute: map by name. */
    public static final String ATTRIBUTE_DOC_TYPES = "osivia.customizer.cms.docTypes";
    /** Fragment types attribute: list. */
    public static final String ATTRIBUTE_FRAGMENT_TYPES = "osivia.customizer.cms.fragmentTypes";
    /** Tab groups attribute: map by name. */
    public static final String ATTRIBUTE_TAB_GROUPS = "osivia.customizer.cms.tabGroups";
    /** Menubar modules attribute: list. */
    public static final String ATTRIBUTE_MENUBARS = "osivia.customizer.cms.menubars";
    /** Domain contextualizations attribute: list. */
    public static final String ATTRIBUTE_DOMAIN_CONTEXTUALIZATIONS = "osivia.customizer.cms.domainContextualizations";
    /** Player modules attribute: list, in priority order. */
    public static final String ATTRIBUTE_PLAYERS = "osivia.customizer.cms.players";

    /** Registration. */
    private final CustomizationModuleMetadatas metadatas = new CustomizationModuleMetadatas();


    protected abstract String getPluginName();

    protected abstract void customizeCMSProperties(String customizationID, CustomizationContext context);


    @Override
    public void init() throws PortletException {
        super.init();
        this.metadatas.setName(this.getPluginName());
        this.metadatas.setModule(this);
        this.metadatas.setCustomizationIDs(Arrays.asList(CUSTOMIZATION_ID));
        this.getRepository().register(this.metadatas);
    }

    @Override
    public void destroy() {
        this.getRepository().unregister(this.metadatas);
        super.destroy();
    }

    @Override
    public void customize(String customizationID, CustomizationContext context) {
        this.customizeCMSProperties(customizationID, context);
    }


    protected Map<String, DocumentType> getDocTypes(CustomizationContext context) {
        return attribute(context, ATTRIBUTE_DOC_TYPES, new LinkedHashMap<String, DocumentType>());
    }

    protected List<FragmentType> getFragmentTypes(CustomizationContext context) {
        return attribute(context, ATTRIBUTE_FRAGMENT_TYPES, new ArrayList<FragmentType>());
    }

    protected Map<String, TabGroup> getTabGroups(CustomizationContext context) {
        return attribute(context, ATTRIBUTE_TAB_GROUPS, new LinkedHashMap<String, TabGroup>());
    }

    protected List<IMenubarModule> getMenubars(CustomizationContext context) {
        return attribute(context, ATTRIBUTE_MENUBARS, new ArrayList<IMenubarModule>());
    }

    protected List<DomainContextualization> getDomainContextualizations(CustomizationContext context) {
        return attribute(context, ATTRIBUTE_DOMAIN_CONTEXTUALIZATIONS, new ArrayList<DomainContextualization>());
    }

    protected List<IPlayerModule> getPlayers(CustomizationContext context) {
        return attribute(context, ATTRIBUTE_PLAYERS, new ArrayList<IPlayerModule>());
    }

    protected IMenubarService getMenubarService() {
        return (IMenubarService) Locator.findMBean(IMenubarService.class, "osivia:service=MenubarService");
    }


    private ICustomizationModulesRepository getRepository() {
        return (ICustomizationModulesRepository) this.getPortletContext().getAttribute("CustomizationModulesRepository");
    }

    @SuppressWarnings("unchecked")
    private static <T> T attribute(CustomizationContext context, String name, T empty) {
        Object value = context.getAttributes().get(name);
        if (value == null) {
            value = empty;
            context.getAttributes().put(name, value);
        }
        return (T) value;
    }

}
