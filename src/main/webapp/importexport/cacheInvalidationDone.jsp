<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Cache invalidation</title></head>
<body>
<h1>Cache invalidation sent</h1>
<%@ include file="/common/menu.jspf" %>
<p>Invalidation of <bean:write name="importexportCacheInvalidationForm" property="what"/>
    (depth <bean:write name="importexportCacheInvalidationForm" property="depth"/>) was requested for the ids
    <bean:write name="ids" scope="request"/>.</p>
<p><html:link action="/publication/cacheInvalidation">Another invalidation</html:link></p>
</body>
</html:html>
