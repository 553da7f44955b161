<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<%@ include file="/common/menu.jspf" %>
</body>
</html:html>
