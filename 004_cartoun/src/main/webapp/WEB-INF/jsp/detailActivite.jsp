<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>

<portlet:resourceURL id="exportPDF" var="exportUrl" />
<portlet:actionURL var="becomeReferentUrl">
    <portlet:param name="action" value="becomeReferent" />
</portlet:actionURL>
<portlet:actionURL var="contactUrl">
    <portlet:param name="action" value="toContact" />
</portlet:actionURL>

<div class="detail-activite">
    ${activity.urlVignette}
    <h2>${activity.title}</h2>
    <c:if test="${activity.draft}"><span class="label label-default">Brouillon</span></c:if>
    <p>${activity.summary}</p>
    <p><a href="${exportUrl}" target="_blank">Exporter en PDF</a></p>

    <dl>
        <dt>Auteur</dt><dd>${activity.author}</dd>
        <dt>Publication</dt><dd><fmt:formatDate value="${activity.datePublication}" pattern="dd/MM/yyyy" /></dd>
        <dt>Modification</dt><dd><fmt:formatDate value="${activity.dateModification}" pattern="dd/MM/yyyy" /></dd>
        <dt>Niveau</dt><dd>${activity.level}</dd>
        <dt>Durée</dt><dd>${activity.duration}</dd>
        <dt>Transférabilité</dt><dd>${activity.transferability}</dd>
        <dt>Disciplines</dt><dd><c:forEach var="value" items="${activity.lstDisciplines}">${value}<br /></c:forEach></dd>
        <dt>Publics</dt><dd><c:forEach var="value" items="${activity.lstPublics}">${value}<br /></c:forEach></dd>
        <dt>Natures pédagogiques</dt><dd><c:forEach var="value" items="${activity.lstPedagogicals}">${value}<br /></c:forEach></dd>
        <dt>Pratiques</dt><dd><c:forEach var="value" items="${activity.lstPractices}">${value}<br /></c:forEach></dd>
        <dt>Cadres d'utilisation</dt><dd><c:forEach var="value" items="${activity.lstCadres}">${value}<br /></c:forEach></dd>
        <dt>Lieux</dt><dd><c:forEach var="value" items="${activity.lstPlaces}">${value}<br /></c:forEach></dd>
        <dt>Outils</dt><dd><c:forEach var="value" items="${activity.lstTools}">${value}<br /></c:forEach></dd>
        <dt>Compétences</dt><dd><c:forEach var="value" items="${activity.lstCompetence}">${value}<br /></c:forEach></dd>
        <dt>Parcours</dt><dd><c:forEach var="value" items="${activity.lstParcours}">${value}<br /></c:forEach></dd>
        <dt>Axes</dt><dd><c:forEach var="value" items="${activity.lstAxes}">${value}<br /></c:forEach></dd>
        <dt>Logiciels</dt><dd><c:forEach var="value" items="${activity.lstSoftware}">${value}<br /></c:forEach></dd>
        <dt>Logiciels en ligne</dt><dd><c:forEach var="link" items="${activity.lstESoftware}"><a href="${link.url}">${link.name}</a><br /></c:forEach></dd>
        <dt>Repères</dt><dd>${activity.reperePrincipal} ${activity.repereOther}</dd>
        <c:if test="${not empty activity.urlExpe}"><dt>Expérimentation</dt><dd><a href="${activity.urlExpe}">${activity.urlExpe}</a></dd></c:if>
        <c:if test="${not empty activity.viaeduc}"><dt>Viaeduc</dt><dd><a href="${activity.viaeduc}">Groupe Viaeduc</a></dd></c:if>
    </dl>

    <h3>Scénario</h3>
    <div>${activity.scenario}</div>
    <h3>Pièges à éviter</h3>
    <div>${activity.trap}</div>
    <h3>Analyse</h3>
    <div>${activity.analysis}</div>

    <c:if test="${not empty activity.pj}">
        <h3>Pièces jointes</h3>
        <ul>
            <c:forEach var="pj" items="${activity.pj}"><li><a href="${pj.value}">${pj.key}</a></li></c:forEach>
        </ul>
    </c:if>

    <h3>Référents</h3>
    <c:if test="${activity.displayWarning}"><p class="alert alert-warning">La localisation de votre établissement est incomplète.</p></c:if>
    <c:forEach var="level" begin="1" end="3">
        <c:set var="referentsKey" value="lstReferent${level}" />
        <c:set var="labelKey" value="labelReferent${level}" />
        <c:if test="${not empty activity[referentsKey]}">
            <h4>${activity[labelKey]}</h4>
            <ul>
                <c:forEach var="referent" items="${activity[referentsKey]}">
                    <li>
                        ${referent.uid}
                        <c:forEach var="link" items="${referent.socialnetworks}"><a href="${link.url}">${link.name}</a></c:forEach>
                        <c:if test="${referent.current}">
                            <portlet:actionURL var="deleteReferentUrl">
                                <portlet:param name="action" value="deleteReferent" />
                                <portlet:param name="uid" value="${referent.uid}" />
                            </portlet:actionURL>
                            <form action="${deleteReferentUrl}" method="post"><input type="submit" value="Ne plus être référent" /></form>
                        </c:if>
                    </li>
                </c:forEach>
            </ul>
        </c:if>
    </c:forEach>

    <c:if test="${canBecomeReferent}">
        <form action="${becomeReferentUrl}" method="post">
            <select name="levelSelected">
                <c:forEach var="entry" items="${voc}"><option value="${entry.id}">${entry.label}</option></c:forEach>
            </select>
            <input type="submit" value="Devenir référent" />
        </form>
    </c:if>

    <c:if test="${connected}">
        <h3>Contacter</h3>
        <form action="${contactUrl}" method="post">
            <p><label>Destinataire <input type="email" name="email" /></label></p>
            <p><label>Objet <input type="text" name="subject" /></label></p>
            <p><label>Message <textarea name="bodyMail"></textarea></label></p>
            <input type="submit" value="Envoyer" />
        </form>
    </c:if>
</div>
