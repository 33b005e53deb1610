package fr.cybero.cartoun.portlet.detailactivite.util;

import fr.cybero.cartoun.portlet.detailactivite.bean.ActiviteBean;

import org.apache.commons.lang.StringUtils;

/**
 * Lignes des statistiques de consultation et de contact d'une activité :
 * action;académie de l'utilisateur;domaine;DUN;webid;titre.
 */
public final class LoggerFormatter {

    /** Séparateur. */
    private static final String SEPARATOR = ";";


    /**
     * Only static methods; no instances.
     */
    private LoggerFormatter() {
        super();
    }


    /**
     * Ligne de consultation d'une activité.
     *
     * @param act activité
     * @param webIdACA webid du SAP de l'académie de l'utilisateur
     * @return ligne
     */
    public static String buildLogEntryConsultation(ActiviteBean act, String webIdACA) {
        return buildLogEntry("CONSULTATION", act, webIdACA);
    }

    /**
     * Ligne de contact d'un référent d'une activité.
     *
     * @param act activité
     * @param webIdACA webid du SAP de l'académie de l'utilisateur
     * @return ligne
     */
    public static String buildLogEntryContact(ActiviteBean act, String webIdACA) {
        return buildLogEntry("CONTACT", act, webIdACA);
    }


    private static String buildLogEntry(String action, ActiviteBean act, String webIdACA) {
        // Every null becomes "", so a line always has six fields. Only the title has ";" removed.
        // For example, CONSULTATION, aca, dom, dun, w and title "A;B" give
        // "CONSULTATION;aca;dom;dun;w;AB".
        return StringUtils.join(new String[]{action, StringUtils.defaultString(webIdACA), StringUtils.defaultString(act.getDomainId()),
                StringUtils.defaultString(act.getDun()), StringUtils.defaultString(act.getWebId()),
                StringUtils.remove(StringUtils.defaultString(act.getTitle()), SEPARATOR)}, SEPARATOR);
    }

}
