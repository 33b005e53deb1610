<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>

<header class="baniere">
    <h1>Cartoun</h1>
    <p>La cartographie des usages du numérique</p>
</header>
