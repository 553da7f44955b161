<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Clear all caches</title></head>
<body>
<h1>Caches cleared</h1>
<%@ include file="/common/menu.jspf" %>
<p><html:link action="/publication/clearAllCaches">Clear them again</html:link></p>
</body>
</html:html>
