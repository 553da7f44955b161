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
<p>Or log on through the sign-in service:
    <a href="<html:rewrite page="/oauth/authorize"/>?response_type=code&amp;client_id=webstudio&amp;state=logon&amp;redirect_uri=/oauth2Logon.do">OAuth 2</a> |
    <a href="<html:rewrite page="/oauth/authorize"/>?response_type=code&amp;client_id=webstudio&amp;state=logon&amp;kind=oauth&amp;redirect_uri=/oauthLogon.do">OAuth</a></p>
</body>
</html:html>
