<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Publication stored</title></head>
<body>
<h1>Publication stored</h1>
<%@ include file="/common/menu.jspf" %>
<p>Publication <bean:write name="publicationForm" property="id"/> stored.</p>
<p><html:link action="/publication/populate">This publication</html:link></p>
</body>
</html:html>
