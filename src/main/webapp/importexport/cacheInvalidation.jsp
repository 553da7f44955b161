<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Cache invalidation</title></head>
<body>
<h1>Cache invalidation</h1>
<%@ include file="/common/menu.jspf" %>
<html:form action="/publication/cacheInvalidation">
<logic:empty name="importexportCacheInvalidationForm" property="what">
    <p>What to invalidate (the kind of object, for example article or section): <html:text property="what"/></p>
</logic:empty>
<logic:notEmpty name="importexportCacheInvalidationForm" property="what">
    <p>What: <bean:write name="importexportCacheInvalidationForm" property="what"/></p>
    <html:hidden property="what"/>
    <logic:empty name="importexportCacheInvalidationForm" property="depth">
    <p>Depth (for example object or children): <html:text property="depth"/></p>
    </logic:empty>
    <logic:notEmpty name="importexportCacheInvalidationForm" property="depth">
    <p>Depth: <bean:write name="importexportCacheInvalidationForm" property="depth"/></p>
    <html:hidden property="depth"/>
    <p>Object ids (comma separated): <html:text property="ids" size="40"/></p>
    <p>and/or an SQL query giving one integer column (tables article: id, publication, section, title, state, type,
        created, modified; section: id, publication, parent, name, unique_name):<br/>
        <html:textarea property="sql" cols="80" rows="3"/></p>
    </logic:notEmpty>
</logic:notEmpty>
    <p><html:submit value="Next"/></p>
</html:form>
</body>
</html:html>
