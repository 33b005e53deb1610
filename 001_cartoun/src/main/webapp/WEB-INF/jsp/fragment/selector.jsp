<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>

<ul class="selector selector-${selectorId}">
    <c:forEach var="choice" items="${choices}">
        <portlet:renderURL var="url">
            <portlet:param name="${selectorId}" value="${choice.key}" />
        </portlet:renderURL>
        <li class="${choice.key eq selected ? 'active' : ''}"><a href="${url}">${choice.value}</a></li>
    </c:forEach>
</ul>
