<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Publications</title></head>
<body>
<h1>Publications</h1>
<%@ include file="/common/menu.jspf" %>
<h2>Staged resources</h2>
<p>Update resources writes the valid staged layouts, article types and content types into the selected publications.</p>
<bean:define id="stageAction" value="/publication/uploadForUpdate"/>
<bean:define id="removeAction" value="/publication/removeResourceForUpdate"/>
<%@ include file="/publication/staged.jspf" %>
<h2>Publications</h2>
<html:form action="/publication/updateResources">
<table border="1">
    <tr><th></th><th>Id</th><th>Name</th></tr>
    <logic:iterate id="pub" name="publications">
    <tr>
        <td><input type="checkbox" name="selected(<bean:write name="pub" property="id"/>)" value="on"/></td>
        <td><bean:write name="pub" property="id"/></td>
        <td><bean:write name="pub" property="name"/></td>
    </tr>
    </logic:iterate>
</table>
<p><button type="submit">Update resources</button>
    <button type="submit" formaction="<html:rewrite action="/publication/runFieldIndexer"/>">Run field indexer</button>
    <button type="submit" formaction="<html:rewrite action="/publication/delete"/>">Delete</button></p>
</html:form>
<p><html:link action="/publication/showCreate">New publication</html:link> |
    <html:link action="/publication/showExternalUsersMode">External users in the person search</html:link></p>
</body>
</html:html>
