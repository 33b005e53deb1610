<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>

<div class="drawer-toolbar">
    <button type="button" class="drawer-toggle">Menu</button>
</div>
