<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>

<nav class="toolbar">
    <a href="${pageContext.request.contextPath}/" class="navbar-brand">Cartoun</a>
</nav>
