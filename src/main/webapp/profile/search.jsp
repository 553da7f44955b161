<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Profiles</title></head>
<body>
<h1>Profiles</h1>
<%@ include file="/common/menu.jspf" %>
<html:form action="/profile/search">
    <p>Word: <html:text property="searchWord"/> Profile person id: <html:text property="searchId"/>
        Profile types: <logic:iterate id="type" name="profileTypes" scope="request">
        <html:multibox property="types"><bean:write name="type" property="name"/></html:multibox> <bean:write name="type" property="name"/>
        </logic:iterate> (none ticked: all profile types)</p>
    <p>Last logon from <html:text property="loginDateFrom"/> to <html:text property="loginDateTo"/>
        (yyyy-MM-dd HH:mm)</p>
    <p>Created from <html:text property="createdDateFrom"/> to <html:text property="createdDateTo"/>
        <html:radio property="descending" value="true"/> newest first <html:radio property="descending" value="false"/> oldest first</p>
    <p><html:submit property="submitButton" value="Search"/></p>
</html:form>
<p><html:link action="/profile/reset">New search</html:link></p>

<logic:present name="neo.phoenix.profile.ban.success" scope="request"><p>Banned:  <logic:iterate id="done" name="neo.phoenix.profile.ban.success" scope="request"><bean:write name="done"/> </logic:iterate></p></logic:present>
<logic:present name="neo.phoenix.profile.pardon.success" scope="request"><p>Pardoned:  <logic:iterate id="done" name="neo.phoenix.profile.pardon.success" scope="request"><bean:write name="done"/> </logic:iterate></p></logic:present>
<logic:present name="neo.phoenix.profile.reset.success" scope="request"><p>Password reset:  <logic:iterate id="done" name="neo.phoenix.profile.reset.success" scope="request"><bean:write name="done"/> </logic:iterate></p></logic:present>
<logic:present name="neo.phoenix.profile.delete.success" scope="request"><p>Deleted:  <logic:iterate id="done" name="neo.phoenix.profile.delete.success" scope="request"><bean:write name="done"/> </logic:iterate></p></logic:present>
<logic:present name="neo.phoenix.profile.ban.failure" scope="request"><p>Not banned:  <logic:iterate id="failed" name="neo.phoenix.profile.ban.failure" scope="request"><bean:write name="failed"/> </logic:iterate></p></logic:present>
<logic:present name="neo.phoenix.profile.pardon.failure" scope="request"><p>Not pardoned:  <logic:iterate id="failed" name="neo.phoenix.profile.pardon.failure" scope="request"><bean:write name="failed"/> </logic:iterate></p></logic:present>
<logic:present name="neo.phoenix.profile.reset.failure" scope="request"><p>Password not reset:  <logic:iterate id="failed" name="neo.phoenix.profile.reset.failure" scope="request"><bean:write name="failed"/> </logic:iterate></p></logic:present>
<logic:present name="neo.phoenix.profile.delete.failure" scope="request"><p>Not deleted:  <logic:iterate id="failed" name="neo.phoenix.profile.delete.failure" scope="request"><bean:write name="failed"/> </logic:iterate></p></logic:present>

<logic:present name="neo.phoenix.profile.SearchResult" scope="session">
<html:form action="/profile/ban">
<table border="1">
    <tr><th></th><th>Article</th><th>Type</th><th>Person</th><th>User name</th><th>Created</th><th>Last logon</th><th>State</th></tr>
    <logic:iterate id="hit" name="neo.phoenix.profile.SearchResult" scope="session"
                   offset="${profileSearchForm.pageStart}" length="${profileSearchForm.pageLength}">
    <tr>
        <td><input type="checkbox" name="selected(<bean:write name="hit" property="field(docId)"/>)" value="on"/></td>
        <td><bean:write name="hit" property="field(docId)"/> <bean:write name="hit" property="field(profile).article.name"/></td>
        <td><img alt="" src="<html:rewrite page="/articleTypeIcon"/>?articleType=profile&amp;size=small"/></td>
        <td><bean:write name="hit" property="field(profile).profilePerson.name"/></td>
        <td><bean:write name="hit" property="field(profile).profilePerson.userName"/></td>
        <td><bean:write name="hit" property="field(profile).created"/></td>
        <td><bean:write name="hit" property="field(profile).lastLogin" ignore="true"/></td>
        <td><logic:equal name="hit" property="field(profile).banned" value="true">banned</logic:equal></td>
    </tr>
    </logic:iterate>
</table>
<p><button type="submit">Ban</button>
    <button type="submit" formaction="<html:rewrite action="/profile/pardon"/>">Pardon</button>
    <button type="submit" formaction="<html:rewrite action="/profile/resetPassword"/>">Reset password</button>
    <button type="submit" formaction="<html:rewrite action="/profile/delete"/>">Delete</button></p>
</html:form>
<p><html:link action="/profile/prev">Previous page</html:link> | <html:link action="/profile/next">Next page</html:link></p>
</logic:present>
</body>
</html:html>
