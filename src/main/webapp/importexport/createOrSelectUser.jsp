<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Users and their publication roles</title></head>
<body>
<h1>Users and their publication roles</h1>
<%@ include file="/common/menu.jspf" %>
<html:form action="/publication/createOrSelectUser">
    <p><html:radio property="newUser" value="false"/> An existing user, by user name: <html:text property="oldUserName"/>
        <html:errors property="oldUserName"/></p>
    <p><html:radio property="newUser" value="true"/> A new user:</p>
    <table>
        <tr><td>User name</td><td><html:text property="userName"/> <html:errors property="userName"/></td></tr>
        <tr><td>Password</td><td><html:password property="password" redisplay="false"/> <html:errors property="password"/></td></tr>
        <tr><td>Password again</td><td><html:password property="confirmPassword" redisplay="false"/>
            <html:errors property="confirmPassword"/></td></tr>
        <tr><td>First name</td><td><html:text property="firstName"/></td></tr>
        <tr><td>Last name</td><td><html:text property="lastName"/> <html:errors property="lastName"/></td></tr>
        <tr><td>Home publication</td><td><html:select property="homePublication">
            <html:optionsCollection name="publications" value="id" label="name"/></html:select>
            <html:errors property="homePublication"/></td></tr>
    </table>
    <p><html:submit value="Next: the roles"/></p>
</html:form>
</body>
</html:html>
