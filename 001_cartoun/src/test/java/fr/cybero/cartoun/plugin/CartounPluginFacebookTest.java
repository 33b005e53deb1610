/*
 * Checks the content menubar of a shareable activity when a Facebook app id is set. SHARE_FB then
 * sits between SHARE_TWITTER and SHARE_LINKEDIN. Its URL carries the app id, with the document's
 * share link as both href and redirect_uri.
 */
package fr.cybero.cartoun.plugin;

import static fr.cybero.cartoun.plugin.CartounPortal.ids;
import static fr.cybero.cartoun.plugin.CartounPortal.list;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.nuxeo.ecm.automation.client.model.Document;
import org.osivia.portal.api.menubar.MenubarItem;

/**
 * The CMS plug-in with a Facebook app id, set before the class loads (surefire runs each test class in its own JVM).
 */
public class CartounPluginFacebookTest {

    static {
        // The value is read from a system property, so it is set in a static block that runs
        // before any test method.
        System.setProperty("acrennes.sites.cartoun.facebook.app.id", "1234");
    }


    @Test
    public void contentMenubarSharesShareableActivityOnFacebook() throws Exception {
        CartounPortal portal = new CartounPortal();
        Document activity = portal.create("/academie-001/sap/dap-1/act-1", "UsageNum", "dc:title", "Mon usage", "ttc:webid", "unum_42",
                "unum:shareable", "true");

        List<MenubarItem> menubar = portal.menubar(activity, "EDIT");

        // With the app id set, SHARE_FB is the third item, so menubar.get(2) below is that item.
        assertEquals(list("EDIT", "SHARE_TWITTER", "SHARE_FB", "SHARE_LINKEDIN", "SHARE_VIADEO"), ids(menubar));
        assertEquals("https://www.facebook.com/dialog/share?app_id=1234&display=page&href=http://localhost/portal/share/_webid_/unum_42"
                + "&redirect_uri=http://localhost/portal/share/_webid_/unum_42", menubar.get(2).getUrl());
    }

}
