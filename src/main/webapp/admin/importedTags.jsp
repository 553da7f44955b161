<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Tags imported</title></head>
<body>
<h1>Tags imported</h1>
<%@ include file="/common/menu.jspf" %>
<p><bean:write name="importedTagsCount" scope="request"/> tags imported into <bean:write name="structure" scope="request" property="name"/>.</p>
<p><html:link action="/admin/tagStructures">Tag structures</html:link></p>
</body>
</html:html>
