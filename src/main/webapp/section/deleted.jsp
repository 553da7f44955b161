<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Section deleted</title></head>
<body>
<h1>Section deleted</h1>
<%@ include file="/common/menu.jspf" %>
<p>The section <bean:write name="sectionForm" property="id"/> was deleted.</p>
</body>
</html:html>
