<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Section created</title></head>
<body>
<h1>Section created</h1>
<%@ include file="/common/menu.jspf" %>
<p>The section <bean:write name="sectionForm" property="name"/> was created.</p>
<logic:iterate id="me" name="drasatia-publication" property="sections" scope="session">
<logic:equal name="me" property="id" value="${sectionForm.parentId}">
<p>Subsections of <html:link action="/section/getSection" paramId="id" paramName="me" paramProperty="id"><bean:write name="me" property="name"/></html:link>:</p>
<%@ include file="/section/subsections.jspf" %>
</logic:equal>
</logic:iterate>
</body>
</html:html>
