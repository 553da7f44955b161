<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Already logged on</title></head>
<body>
<h1>You are already logged on</h1>
<table border="1">
    <tr><th>User</th><th>Session</th><th>Logged on</th><th>Last used</th></tr>
    <logic:iterate id="logon" name="my-logons" scope="request">
    <tr>
        <td><bean:write name="logon" property="user.userName"/></td>
        <td><bean:write name="logon" property="session.id"/></td>
        <td><bean:write name="logon" property="session.creationTime"/></td>
        <td><bean:write name="logon" property="session.lastAccessedTime"/></td>
    </tr>
    </logic:iterate>
</table>
<html:form action="/logon">
    <html:hidden property="userId"/>
    <html:hidden property="password"/>
    <input type="hidden" name="submitButton" value="logon"/>
    <button type="submit" name="hijackSession" value="true">Take over these logons</button>
    <button type="submit" name="hijackSession" value="false">Log on beside them</button>
</html:form>
<html:form action="/logonChoice">
    <button type="submit" name="submitButton" value="logon">Cancel</button>
</html:form>
</body>
</html:html>
