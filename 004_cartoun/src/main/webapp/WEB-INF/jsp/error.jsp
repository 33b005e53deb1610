<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>

<p class="alert alert-danger">Aucune activité à afficher.</p>
