<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Delete user group</title></head>
<body>
<h1>Delete user group</h1>
<%@ include file="/common/menu.jspf" %>
<p>The user group <bean:write name="name"/> has members. Delete it anyway?</p>
<p><html:link action="/userGroup/deleteGroup?confirm=true" paramId="name" paramName="name">Yes, delete it</html:link> |
    <html:link action="/userGroup/searchParameters">No</html:link></p>
</body>
</html:html>
