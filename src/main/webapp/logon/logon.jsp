<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Log on</title></head>
<body>
<h1>Log on</h1>
<html:errors/>
<html:form action="/logon">
    <p>User name: <html:text property="userId"/></p>
    <p>Password: <html:password property="password" redisplay="false"/></p>
    <p><html:submit property="submitButton" value="Log on"/></p>
</html:form>
</body>
</html:html>
