<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Cache invalidation</title></head>
<body>
<h1>Cache invalidation: confirm</h1>
<%@ include file="/common/menu.jspf" %>
<p>What: <bean:write name="importexportCacheInvalidationForm" property="what"/>.
    Depth: <bean:write name="importexportCacheInvalidationForm" property="depth"/>.</p>
<p>Ids: <bean:write name="ids" scope="request"/></p>
<logic:present name="sqlcount" scope="request"><p>The query gave <bean:write name="sqlcount" scope="request"/> ids.</p></logic:present>
<html:form action="/publication/cacheInvalidation">
    <html:hidden property="what"/>
    <html:hidden property="depth"/>
    <html:hidden property="ids"/>
    <html:hidden property="sql"/>
    <p><html:submit property="confirm" value="Invalidate"/></p>
</html:form>
<p><html:link action="/publication/cacheInvalidation">Start again</html:link></p>
</body>
</html:html>
