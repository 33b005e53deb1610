<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>

<a href="${cleanUrl}" class="clean-selectors">Effacer les filtres</a>
