<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Clear all caches</title></head>
<body>
<h1>Clear all caches</h1>
<%@ include file="/common/menu.jspf" %>
<p>Flushes every cache of the engine, here and on the other servers.</p>
<html:form action="/publication/clearAllCaches">
    <p><html:submit property="confirm" value="Clear all caches"/> <html:submit property="cancel" value="Cancel"/></p>
</html:form>
</body>
</html:html>
