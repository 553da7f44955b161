<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Articles moved</title></head>
<body>
<h1>Articles moved</h1>
<%@ include file="/common/menu.jspf" %>
<p>The articles of section <bean:write name="id" scope="request"/> were moved.</p>
<logic:iterate id="me" name="drasatia-publication" property="sections" scope="session">
<logic:equal name="me" property="id" value="${sectionMoveArticlesForm.toId}">
<p>Articles of <html:link action="/section/getSection" paramId="id" paramName="me" paramProperty="id"><bean:write name="me" property="name"/></html:link> now:</p>
<%@ include file="/section/articles.jspf" %>
</logic:equal>
</logic:iterate>
</body>
</html:html>
