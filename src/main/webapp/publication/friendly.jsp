<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Friendly publications</title></head>
<body>
<h1>Friendly publications of <bean:write name="drasatia-publication" property="name"/></h1>
<%@ include file="/common/menu.jspf" %>
<table border="1">
    <tr><th>Id</th><th>Name</th><th></th></tr>
    <logic:iterate id="friendlyId" name="drasatia-user" property="friendlyPublicationIds">
    <tr>
        <td><bean:write name="friendlyId"/></td>
        <td><logic:iterate id="pub" name="publications"><logic:equal name="pub" property="id" value="${friendlyId}"><bean:write name="pub" property="name"/></logic:equal></logic:iterate></td>
        <td><form method="post" action="<html:rewrite action="/publication/deleteFriendly"/>">
            <input type="hidden" name="pubId" value="<bean:write name="drasatia-publication" property="id"/>"/>
            <input type="hidden" name="friendlyId" value="<bean:write name="friendlyId"/>"/>
            <button type="submit">Remove</button></form></td>
    </tr>
    </logic:iterate>
</table>
<h2>Add friendly publications</h2>
<html:form action="/publication/storeFriendly">
    <logic:iterate id="pub" name="publications">
    <logic:notEqual name="pub" property="id" value="${sessionScope['drasatia-publication'].id}">
    <p><input type="checkbox" name="selected(<bean:write name="pub" property="id"/>)" value="on"/>
        <bean:write name="pub" property="name"/> (<bean:write name="pub" property="id"/>)</p>
    </logic:notEqual>
    </logic:iterate>
    <p><button type="submit" name="submitButton" value="success">Add the selected</button>
        <button type="submit" name="submitButton" value="cancel">Cancel</button></p>
</html:form>
</body>
</html:html>
