<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Publication roles</title></head>
<body>
<h1>Publication roles stored</h1>
<%@ include file="/common/menu.jspf" %>
<p>User: <bean:write name="userName" scope="request"/></p>
<table border="1">
    <tr><th>Publication</th><th>Reader</th><th>Editor</th></tr>
    <logic:iterate id="role" name="roles" scope="request" indexId="i">
    <tr><td><logic:iterate id="pub" name="publications" scope="request" offset="${i}" length="1"><bean:write name="pub" property="name"/></logic:iterate></td>
        <td><logic:equal name="role" property="read" value="true">reader</logic:equal></td>
        <td><logic:equal name="role" property="write" value="true">editor</logic:equal></td></tr>
    </logic:iterate>
</table>
<p><html:link action="/publication/showCreateOrSelectUser">Another user</html:link></p>
</body>
</html:html>
