package fr.cybero.cartoun.portlet.detailactivite.bean;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.nuxeo.ecm.automation.client.model.Document;

/**
 * Plain holder for the values shown on an activity detail view. It has no behaviour of its own:
 * every field starts null (false for the two primitive booleans) until a setter fills it, and each
 * setter stores the given reference as is, without copying it.
 */
public class ActiviteBean {

    /**
     * The three referent lists are used alongside labelReferent1 to labelReferent3; keep each list
     * next to the label with the same number.
     */
    private List<ReferentBean> lstReferent1;
    private List<ReferentBean> lstReferent2;
    private List<ReferentBean> lstReferent3;

    /**
     * Unlike lstSoftware, which holds plain strings, this list holds link beans, so entries carry
     * more than a label.
     */
    private List<LinkBean> lstESoftware;
    private List<String> lstDisciplines;
    private List<String> lstPublics;
    private List<String> lstPedagogicals;
    private List<String> lstPractices;
    private List<String> lstCadres;
    private List<String> lstPlaces;
    private List<String> lstTools;
    private List<String> lstSoftware;
    private List<String> lstCompetence;
    private List<String> lstParcours;
    private List<String> lstAxes;
    private String summary;
    private String scenario;
    private String analysis;
    private String trap;
    private String level;
    private String duration;
    private String transferability;
    private String urlVignette;

    private String labelReferent1;
    private String labelReferent2;
    private String labelReferent3;

    // title
    private String title;

    /**
     * Either date may be null if it was never set.
     */
    private Date datePublication;

    private Date dateModification;

    private String lastContributor;

    private String id;

    private String author;

    /**
     * Boolean wrapper type, so it can be null when unset; callers that unbox it without a check
     * will throw.
     */
    private Boolean draft;

    /**
     * Map kept as given by the setter; its key and value meaning is set by whoever fills it.
     */
    private Map<String, String> pj;

    private String viaeduc;
    private String dun;

    /**
     * Boolean wrapper type, so null is possible, unlike shareable and displayWarning, which
     * default to false.
     */
    private Boolean experitheque;

    private String urlExpe;

    private String reperePrincipal;
    private String repereOther;

    private String webId;

    private String domainId;

    /**
     * Primitive flag, false unless set.
     */
    private boolean shareable;

    /**
     * Primitive flag, false unless set.
     */
    private boolean displayWarning;

    /**
     * Keeps the source Document alongside the extracted values, so callers can read fields that
     * this bean does not copy out.
     */
    private Document originalDocument;


    // GETTERS & SETTERS

    /**
     * @return the lstReferent1
     */
    public List<ReferentBean> getLstReferent1() {
        return this.lstReferent1;
    }

    /**
     * @param lstReferent1 the lstReferent1 to set
     */
    public void setLstReferent1(List<ReferentBean> lstReferent1) {
        this.lstReferent1 = lstReferent1;
    }

    /**
     * @return the lstReferent2
     */
    public List<ReferentBean> getLstReferent2() {
        return this.lstReferent2;
    }

    /**
     * @param lstReferent2 the lstReferent2 to set
     */
    public void setLstReferent2(List<ReferentBean> lstReferent2) {
        this.lstReferent2 = lstReferent2;
    }

    /**
     * @return the lstReferent3
     */
    public List<ReferentBean> getLstReferent3() {
        return this.lstReferent3;
    }


    /**
     * @return the title
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param lstReferent3 the lstReferent3 to set
     */
    public void setLstReferent3(List<ReferentBean> lstReferent3) {
        this.lstReferent3 = lstReferent3;
    }

    /**
     * @return the labelReferent1
     */
    public String getLabelReferent1() {
        return this.labelReferent1;
    }

    /**
     * @param labelReferent1 the labelReferent1 to set
     */
    public void setLabelReferent1(String labelReferent1) {
        this.labelReferent1 = labelReferent1;
    }

    /**
     * @return the labelReferent2
     */
    public String getLabelReferent2() {
        return this.labelReferent2;
    }

    /**
     * @param labelReferent2 the labelReferent2 to set
     */
    public void setLabelReferent2(String labelReferent2) {
        this.labelReferent2 = labelReferent2;
    }

    /**
     * @return the labelReferent3
     */
    public String getLabelReferent3() {
        return this.labelReferent3;
    }

    /**
     * @param labelReferent3 the labelReferent3 to set
     */
    public void setLabelReferent3(String labelReferent3) {
        this.labelReferent3 = labelReferent3;
    }

    /**
     * @return the lstDisciplines
     */
    public List<String> getLstDisciplines() {
        return this.lstDisciplines;
    }

    /**
     * @param lstDisciplines the lstDisciplines to set
     */
    public void setLstDisciplines(List<String> lstDisciplines) {
        this.lstDisciplines = lstDisciplines;
    }

    /**
     * @return the lstPublics
     */
    public List<String> getLstPublics() {
        return this.lstPublics;
    }

    /**
     * @param lstPublics the lstPublics to set
     */
    public void setLstPublics(List<String> lstPublics) {
        this.lstPublics = lstPublics;
    }

    /**
     * @return the level
     */
    public String getLevel() {
        return this.level;
    }

    /**
     * @param level the level to set
     */
    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * @return the lastContributor
     */
    public String getLastContributor() {
        return this.lastContributor;
    }

    /**
     * @param lastContributor the lastContributor to set
     */
    public void setLastContributor(String lastContributor) {
        this.lastContributor = lastContributor;
    }

    /**
     * @return the duration
     */
    public String getDuration() {
        return this.duration;
    }

    /**
     * @param duration the duration to set
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * @return the transferability
     */
    public String getTransferability() {
        return this.transferability;
    }

    /**
     * @param transferability the transferability to set
     */
    public void setTransferability(String transferability) {
        this.transferability = transferability;
    }

    /**
     * @return the lstPedagogicals
     */
    public List<String> getLstPedagogicals() {
        return this.lstPedagogicals;
    }

    /**
     * @param lstPedagogicals the lstPedagogicals to set
     */
    public void setLstPedagogicals(List<String> lstPedagogicals) {
        this.lstPedagogicals = lstPedagogicals;
    }

    /**
     * @return the lstPractices
     */
    public List<String> getLstPractices() {
        return this.lstPractices;
    }

    /**
     * @param lstPractices the lstPractices to set
     */
    public void setLstPractices(List<String> lstPractices) {
        this.lstPractices = lstPractices;
    }

    /**
     * @return the lstCadres
     */
    public List<String> getLstCadres() {
        return this.lstCadres;
    }

    /**
     * @param lstCadres the lstCadres to set
     */
    public void setLstCadres(List<String> lstCadres) {
        this.lstCadres = lstCadres;
    }

    /**
     * @return the lstPlaces
     */
    public List<String> getLstPlaces() {
        return this.lstPlaces;
    }

    /**
     * @param lstPlaces the lstPlaces to set
     */
    public void setLstPlaces(List<String> lstPlaces) {
        this.lstPlaces = lstPlaces;
    }

    /**
     * @return the lstTools
     */
    public List<String> getLstTools() {
        return this.lstTools;
    }

    /**
     * @param lstTools the lstTools to set
     */
    public void setLstTools(List<String> lstTools) {
        this.lstTools = lstTools;
    }

    /**
     * @return the lstSoftware
     */
    public List<String> getLstSoftware() {
        return this.lstSoftware;
    }

    /**
     * @param lstSoftware the lstSoftware to set
     */
    public void setLstSoftware(List<String> lstSoftware) {
        this.lstSoftware = lstSoftware;
    }

    /**
     * @return the lstESoftware
     */
    public List<LinkBean> getLstESoftware() {
        return this.lstESoftware;
    }

    /**
     * @param lstESoftware the lstESoftware to set
     */
    public void setLstESoftware(List<LinkBean> lstESoftware) {
        this.lstESoftware = lstESoftware;
    }

    /**
     * @return the lstCompetence
     */
    public List<String> getLstCompetence() {
        return this.lstCompetence;
    }

    /**
     * @param lstCompetence the lstCompetence to set
     */
    public void setLstCompetence(List<String> lstCompetence) {
        this.lstCompetence = lstCompetence;
    }

    /**
     * @return the summary
     */
    public String getSummary() {
        return this.summary;
    }

    /**
     * @param summary the summary to set
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * @return the scenario
     */
    public String getScenario() {
        return this.scenario;
    }

    /**
     * @param scenario the scenario to set
     */
    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    /**
     * @return the analysis
     */
    public String getAnalysis() {
        return this.analysis;
    }

    /**
     * @param analysis the analysis to set
     */
    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    /**
     * @return the trap
     */
    public String getTrap() {
        return this.trap;
    }

    /**
     * @param trap the trap to set
     */
    public void setTrap(String trap) {
        this.trap = trap;
    }

    /**
     * @return the urlVignette
     */
    public String getUrlVignette() {
        return this.urlVignette;
    }

    /**
     * @param urlVignette the urlVignette to set
     */
    public void setUrlVignette(String urlVignette) {
        this.urlVignette = urlVignette;
    }

    /**
     * @return the datePublication
     */
    public Date getDatePublication() {
        return this.datePublication;
    }

    /**
     * @param datePublication the datePublication to set
     */
    public void setDatePublication(Date datePublication) {
        this.datePublication = datePublication;
    }

    /**
     * @return the id
     */
    public String getId() {
        return this.id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }


    /**
     * @return the draft
     */
    public Boolean getDraft() {
        return this.draft;
    }

    /**
     * @param draft the draft to set
     */
    public void setDraft(Boolean draft) {
        this.draft = draft;
    }

    /**
     * @return the pj
     */
    public Map<String, String> getPj() {
        return this.pj;
    }

    /**
     * @param pj the pj to set
     */
    public void setPj(Map<String, String> pj) {
        this.pj = pj;
    }


    /**
     * @return the viaeduc
     */
    public String getViaeduc() {
        return this.viaeduc;
    }

    /**
     * @param viaeduc the viaeduc to set
     */
    public void setViaeduc(String viaeduc) {
        this.viaeduc = viaeduc;
    }

    /**
     * @return the dun
     */
    public String getDun() {
        return this.dun;
    }

    /**
     * @param dun the dun to set
     */
    public void setDun(String dun) {
        this.dun = dun;
    }


    /**
     * @return the lstParcours
     */
    public List<String> getLstParcours() {
        return this.lstParcours;
    }

    /**
     * @param lstParcours the lstParcours to set
     */
    public void setLstParcours(List<String> lstParcours) {
        this.lstParcours = lstParcours;
    }


    /**
     * @return the lstAxes
     */
    public List<String> getLstAxes() {
        return this.lstAxes;
    }

    /**
     * @param lstAxes the lstAxes to set
     */
    public void setLstAxes(List<String> lstAxes) {
        this.lstAxes = lstAxes;
    }


    /**
     * @return the experitheque
     */
    public Boolean getExperitheque() {
        return this.experitheque;
    }

    /**
     * @param experitheque the experitheque to set
     */
    public void setExperitheque(Boolean experitheque) {
        this.experitheque = experitheque;
    }


    /**
     * @return the urlExpe
     */
    public String getUrlExpe() {
        return this.urlExpe;
    }

    /**
     * @param urlExpe the urlExpe to set
     */
    public void setUrlExpe(String urlExpe) {
        this.urlExpe = urlExpe;
    }


    /**
     * @return the dateModification
     */
    public Date getDateModification() {
        return this.dateModification;
    }

    /**
     * @param dateModification the dateModification to set
     */
    public void setDateModification(Date dateModification) {
        this.dateModification = dateModification;
    }


    /**
     * @return the webId
     */
    public String getWebId() {
        return this.webId;
    }

    /**
     * @param webId the webId to set
     */
    public void setWebId(String webId) {
        this.webId = webId;
    }


    /**
     * @return the reperePrincipal
     */
    public String getReperePrincipal() {
        return this.reperePrincipal;
    }

    /**
     * @param reperePrincipal the reperePrincipal to set
     */
    public void setReperePrincipal(String reperePrincipal) {
        this.reperePrincipal = reperePrincipal;
    }

    /**
     * @return the repereOther
     */
    public String getRepereOther() {
        return this.repereOther;
    }

    /**
     * @param repereOther the repereOther to set
     */
    public void setRepereOther(String repereOther) {
        this.repereOther = repereOther;
    }

    /**
     * @return the author
     */
    public String getAuthor() {
        return this.author;
    }

    /**
     * @param author the author to set
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * @return the displayWarning
     */
    public boolean isDisplayWarning() {
        return this.displayWarning;
    }

    /**
     * @param displayWarning the displayWarning to set
     */
    public void setDisplayWarning(boolean displayWarning) {
        this.displayWarning = displayWarning;
    }


    /**
     * @return the shareable
     */
    public boolean isShareable() {
        return this.shareable;
    }


    /**
     * @param shareable the shareable to set
     */
    public void setShareable(boolean shareable) {
        this.shareable = shareable;
    }

    /**
     * @return the domainId
     */
    public String getDomainId() {
        return this.domainId;
    }


    /**
     * @param domainId the domainId to set
     */
    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    /**
     * @return the originalDocument
     */
    public Document getOriginalDocument() {
        return this.originalDocument;
    }

    /**
     * @param originalDocument the originalDocument to set
     */
    public void setOriginalDocument(Document originalDocument) {
        this.originalDocument = originalDocument;
    }

}
