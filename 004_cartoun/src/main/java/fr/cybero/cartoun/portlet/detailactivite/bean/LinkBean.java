package fr.cybero.cartoun.portlet.detailactivite.bean;

/**
 * Link: a name, or a type such as a social network's, and its URL.
 */
public class LinkBean {

    /** Name or type. */
    private final String name;
    /** URL. */
    private final String url;


    /**
     * Constructor.
     *
     * @param name name or type
     * @param url URL
     */
    public LinkBean(String name, String url) {
        super();
        // Both fields are final and there are no setters, so a link never changes once built.
        this.name = name;
        this.url = url;
    }


    /**
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return this.url;
    }

}
