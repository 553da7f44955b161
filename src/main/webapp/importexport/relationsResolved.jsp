<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Resolve relations</title></head>
<body>
<h1>Relations resolved</h1>
<%@ include file="/common/menu.jspf" %>
<logic:messagesNotPresent message="true"><p>No relation was waiting to be resolved.</p></logic:messagesNotPresent>
<p><html:link action="/publication/resolveAllRelations">Resolve again</html:link></p>
</body>
</html:html>
