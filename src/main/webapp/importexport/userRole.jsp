<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Publication roles</title></head>
<body>
<h1>Publication roles</h1>
<%@ include file="/common/menu.jspf" %>
<html:form action="/publication/userRole">
    <p>User: <bean:write name="importexportUserRoleForm" property="userName"/></p>
    <html:hidden property="userName"/>
    <table border="1">
        <tr><th>Publication</th><th>Reader</th><th>Editor</th></tr>
        <logic:iterate id="publicationRoles" name="importexportUserRoleForm" property="publicationRoles" indexId="i">
        <tr><td><logic:iterate id="pub" name="publications" scope="request" offset="${i}" length="1"><bean:write name="pub" property="name"/></logic:iterate>
            <logic:equal name="publicationRoles" property="ownerPublication" value="true">(home publication)</logic:equal>
            <html:hidden name="publicationRoles" property="publicationId" indexed="true"/></td>
            <td><html:checkbox name="publicationRoles" property="read" indexed="true"/></td>
            <td><html:checkbox name="publicationRoles" property="write" indexed="true"/></td></tr>
        </logic:iterate>
    </table>
    <p><html:submit value="Store the roles"/></p>
</html:form>
</body>
</html:html>
