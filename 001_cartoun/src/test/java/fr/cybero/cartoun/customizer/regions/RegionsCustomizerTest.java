/*
 * Checks the regions customizer from start to end against a real customization repository. init
 * registers it under its module name. A customization run with a recording IRenderedRegions turns
 * each region call into one string. destroy unregisters it. The recorded calls are checked for
 * their count, a few exact entries, and that every JSP path they name exists in the web
 * application.
 */
package fr.cybero.cartoun.customizer.regions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.osivia.portal.api.customization.CustomizationContext;
import org.osivia.portal.api.customization.CustomizationModulesRepository;
import org.osivia.portal.api.theming.IRenderedRegions;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;

/**
 * The regions customizer deployed on the stand-in portal.
 */
public class RegionsCustomizerTest {

    @Test
    public void registersCustomizesRegionsAndUnregisters() throws Exception {
        CustomizationModulesRepository repository = new CustomizationModulesRepository();
        // Rooted at src/main/webapp, so the customizer reads the real web application, the same
        // directory the file checks below use.
        MockPortletContext portletContext = new MockPortletContext("src/main/webapp", new FileSystemResourceLoader());
        // init looks up the repository through this attribute, so it has to be set before init is
        // called.
        portletContext.setAttribute("CustomizationModulesRepository", repository);
        RegionsCustomizer customizer = new RegionsCustomizer();

        customizer.init(new MockPortletConfig(portletContext, "cartoun-regions-customizer"));
        assertTrue(repository.getNames().contains("demo.customizer.regions"));

        // Each kind of call gets its own encoding so one list can hold all of them: a removal is
        // "-name", a customized region is "name=path" and a decorated region is
        // "name=header+footer".
        final List<String> regions = new ArrayList<String>();
        IRenderedRegions renderedRegions = new IRenderedRegions() {
            @Override
            public void customizeRenderedRegion(String name, String path) {
                regions.add(name + "=" + path);
            }

            @Override
            public void removeRenderedRegion(String name) {
                regions.add("-" + name);
            }

            @Override
            public void decoratePortletsRegion(String name, String headerPath, String footerPath) {
                regions.add(name + "=" + headerPath + "+" + footerPath);
            }
        };
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("osivia.customizer.regions.renderedRegions", renderedRegions);
        // Only modules registered under this id run, and the customizer takes the IRenderedRegions
        // from the attribute key above.
        repository.customize("osivia.customizer.regions.id", new CustomizationContext(attributes, Locale.FRENCH));

        // Nine calls across the three kinds, so adding or dropping a region in the customizer
        // changes this count.
        assertEquals(9, regions.size());
        assertTrue(regions.contains("-search"));
        assertTrue(regions.contains("baniere=/regions/baniere.jsp"));
        assertTrue(regions.contains("simple-search=/decorators/simple-search-header.jsp+/decorators/simple-search-footer.jsp"));
        for (String region : regions) {
            // The text after the first '=' is split on '+', which gives one path for a customized
            // region and two for a decorated one. A removal has no '=': indexOf returns -1, the
            // whole entry is kept, and the startsWith("-") test skips the file check for it.
            for (String path : region.substring(region.indexOf('=') + 1).split("\\+")) {
                assertTrue(path, region.startsWith("-") || new File("src/main/webapp" + path).isFile());
            }
        }

        customizer.destroy();
        // The repository is empty again, so destroy removes exactly the module that init added.
        assertTrue(repository.getNames().isEmpty());
    }

}
