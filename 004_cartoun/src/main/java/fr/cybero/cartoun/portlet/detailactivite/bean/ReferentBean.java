package fr.cybero.cartoun.portlet.detailactivite.bean;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.nuxeo.ecm.automation.client.model.PropertyMap;

/**
 * Referent of an activity, and the form of the become-referent and contact actions.
 */
public class ReferentBean {

    /** Form: level selected to become referent. */
    private String levelSelected;
    /** Form: mail subject. */
    private String subject;
    /** Form: mail recipient. */
    private String email;
    /** Form: mail body. */
    private String bodyMail;

    /** Referent's uid. */
    private String uid;
    /** Referent's level. */
    private String level;
    /** Referent owning the activity. */
    private boolean owner;
    /** Referent is the current user. */
    private boolean current;
    /** Referent is the activity's author. */
    private boolean author;
    /** Referent's social networks. */
    private final List<LinkBean> socialnetworks = new ArrayList<LinkBean>();


    /**
     * Constructor of the form.
     */
    public ReferentBean() {
        super();
    }

    /**
     * Constructor of a referent.
     *
     * @param referentMap referent's Nuxeo map (uid, niveau, owner)
     * @param uidCurrent current user's uid
     * @param uidAuthor activity author's uid
     */
    public ReferentBean(PropertyMap referentMap, String uidCurrent, String uidAuthor) {
        super();
        // Reads the keys uid, niveau and owner, as BecomeReferentCommand writes them.
        this.uid = referentMap.getString("uid");
        this.level = referentMap.getString("niveau");
        // A missing or null owner value counts as false.
        this.owner = BooleanUtils.isTrue(referentMap.getBoolean("owner"));
        // StringUtils.equals is null-safe. A referent with no uid is "current" when uidCurrent is
        // also null.
        this.current = StringUtils.equals(this.uid, uidCurrent);
        this.author = StringUtils.equals(this.uid, uidAuthor);
    }


    /**
     * Form fields. The referent constructor leaves them null.
     */
    public String getLevelSelected() {
        return this.levelSelected;
    }

    public void setLevelSelected(String levelSelected) {
        this.levelSelected = levelSelected;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBodyMail() {
        return this.bodyMail;
    }

    public void setBodyMail(String bodyMail) {
        this.bodyMail = bodyMail;
    }

    public String getUid() {
        return this.uid;
    }

    public String getLevel() {
        return this.level;
    }

    public boolean isOwner() {
        return this.owner;
    }

    public boolean isCurrent() {
        return this.current;
    }

    public boolean isAuthor() {
        return this.author;
    }

    /**
     * Returns the live list, so callers fill it in place.
     */
    public List<LinkBean> getSocialnetworks() {
        return this.socialnetworks;
    }

}
