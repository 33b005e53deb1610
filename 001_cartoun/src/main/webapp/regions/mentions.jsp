<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>

<footer class="mentions">
    <p>Cartoun - Mentions légales</p>
</footer>
