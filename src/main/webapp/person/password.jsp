<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Change my password</title></head>
<body>
<h1>Change my password</h1>
<%@ include file="/common/menu.jspf" %>
<html:form action="/person/changePassword">
    <p>Old password: <html:password property="oldPassword" redisplay="false"/></p>
    <p>New password: <html:password property="password" redisplay="false"/></p>
    <p>New password again: <html:password property="confirmPassword" redisplay="false"/></p>
    <p><html:submit property="submitButton" value="Change password"/></p>
</html:form>
</body>
</html:html>
