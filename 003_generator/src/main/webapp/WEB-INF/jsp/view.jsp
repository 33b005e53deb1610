<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>

<portlet:actionURL name="generate" var="generateUrl" />
<portlet:actionURL name="purge" var="purgeUrl" />

<form action="${generateUrl}" method="post">
    <input type="submit" value="Générer les données" />
</form>

<form action="${purgeUrl}" method="post">
    <input type="submit" value="Purger l'annuaire" />
</form>
