<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>

<meta name="viewport" content="width=device-width, initial-scale=1" />
<meta name="description" content="Cartoun, la cartographie des usages du numérique" />
