/*
 * Keeps only the id, title, parent, order and URL; the portal's item also keeps the glyphicon,
 * target, onclick and classes passed here.
 */
package org.osivia.portal.api.menubar;

/**
 * Stand-in for a menubar item.
 */
public class MenubarItem {

    private final String id;
    private final String title;
    private final MenubarContainer parent;
    private final int order;
    private final String url;
    private boolean ajaxDisabled;


    public MenubarItem(String id, String title, String glyphicon, MenubarContainer parent, int order, String url, String target, String onclick,
            String htmlClasses) {
        this.id = id;
        this.title = title;
        this.parent = parent;
        this.order = order;
        this.url = url;
    }


    public String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public MenubarContainer getParent() {
        return this.parent;
    }

    public String getUrl() {
        return this.url;
    }

    public void setAjaxDisabled(boolean ajaxDisabled) {
        this.ajaxDisabled = ajaxDisabled;
    }

    @Override
    public String toString() {
        return this.id + " [" + this.parent + " " + this.order + "] " + this.title + " " + this.url;
    }

}
