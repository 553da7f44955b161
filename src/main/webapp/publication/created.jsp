<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Publication created</title></head>
<body>
<h1>Publication created</h1>
<%@ include file="/common/menu.jspf" %>
<p>Publication <bean:write name="publicationForm" property="name"/> created. Its administrator
    <bean:write name="publicationForm" property="name"/>_admin logs on with the password given.</p>
<logic:present name="feedback" scope="session">
<h2>Content import</h2>
<p>Running: <bean:write name="feedback" property="running"/>, imported: <bean:write name="feedback" property="imported"/>,
    failed: <bean:write name="feedback" property="failed"/></p>
<logic:iterate id="line" name="feedback" property="messages"><p><bean:write name="line"/></p></logic:iterate>
</logic:present>
<ul>
    <li><html:link action="/publication/showPublications">Publications</html:link></li>
    <li><html:link action="/publication/showCreateOrSelectUser">Users and their publication roles</html:link></li>
    <li><html:link action="/publication/showCreate">Another new publication</html:link></li>
</ul>
</body>
</html:html>
