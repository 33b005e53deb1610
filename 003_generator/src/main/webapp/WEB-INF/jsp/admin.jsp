<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>
<%@ taglib uri="http://www.springframework.org/tags/form" prefix="form" %>

<portlet:actionURL name="save" var="saveUrl" />

<form:form action="${saveUrl}" method="post" modelAttribute="configuration">
    <p>Disciplines : ${configuration.disciplines}, profils : ${configuration.profiles}</p>

    <p><label>Bassins <form:input path="poolsCount" /></label></p>
    <p><label>Établissements <form:input path="institutionsCount" /></label></p>
    <p><label>DN de base des profils <form:input path="profilesBaseDn" /></label></p>
    <p><label>DN de base des utilisateurs <form:input path="usersBaseDn" /></label></p>
    <p><label>Utilisateurs <form:input path="usersCount" /></label></p>
    <p><label>Dossiers <form:input path="foldersCount" /></label></p>
    <p><label>Activités <form:input path="activitiesCount" /></label></p>
    <p><label>Référents par activité <form:input path="referrersCount" /></label></p>

    <input type="submit" value="Enregistrer" />
</form:form>
