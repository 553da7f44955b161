<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Resources updated</title></head>
<body>
<h1>Resources updated</h1>
<%@ include file="/common/menu.jspf" %>
<p>The valid staged resources were written into the selected publications.</p>
<p><html:link action="/publication/showPublications">Publications</html:link></p>
</body>
</html:html>
