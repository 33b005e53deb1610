<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>

<nav class="tabs">
    <a href="${pageContext.request.contextPath}/">Accueil</a>
</nav>
