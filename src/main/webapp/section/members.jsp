<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Section members</title></head>
<body>
<h1>Members of section <bean:write name="sectionMembersForm" property="name"/></h1>
<%@ include file="/common/menu.jspf" %>
<p>Section <bean:write name="sectionMembersForm" property="id"/> of publication <bean:write name="drasatia-publication" property="id"/>.</p>
<html:form action="/section/membersDispatch">
    <html:hidden property="id"/>
    <html:hidden property="name"/>
    <input type="hidden" name="validateInput" value="members"/>
    <input type="hidden" name="validateButton" value="save"/>
    <input type="hidden" name="validateField" value="none"/>
    <%-- the section roles of the engine --%>
    <table>
    <tr><th>Member</th><th>administrator</th><th>editor</th><th>journalist</th><th>reader</th><th>useradmin</th><th></th></tr>
    <logic:iterate id="k" name="sectionMembersForm" property="users">
    <bean:define id="uid" name="sectionMembersForm" property="user(${k}).id"/>
    <bean:define id="upub" name="sectionMembersForm" property="user(${k}).publicationId"/>
    <tr><td>Person <bean:write name="uid"/> (publication <bean:write name="upub"/>)
        <html:hidden property="user(${k}).id"/><html:hidden property="user(${k}).type"/><html:hidden property="user(${k}).publicationId"/></td>
        <td><html:checkbox property="user(${k}).attribute(administrator)"/></td>
        <td><html:checkbox property="user(${k}).attribute(editor)"/></td>
        <td><html:checkbox property="user(${k}).attribute(journalist)"/></td>
        <td><html:checkbox property="user(${k}).attribute(reader)"/></td>
        <td><html:checkbox property="user(${k}).attribute(useradmin)"/></td>
        <td><button type="submit" name="submitButton" value="action:/section/removeMember.do?userId=${uid}&amp;pubId=${upub}">Remove</button></td></tr>
    </logic:iterate>
    <logic:iterate id="k" name="sectionMembersForm" property="userGroups">
    <bean:define id="gname" name="sectionMembersForm" property="userGroup(${k}).attribute(name)"/>
    <tr><td>Group <bean:write name="gname"/>
        <html:hidden property="userGroup(${k}).id"/><html:hidden property="userGroup(${k}).type"/><html:hidden property="userGroup(${k}).publicationId"/><html:hidden property="userGroup(${k}).attribute(name)"/></td>
        <td><html:checkbox property="userGroup(${k}).attribute(administrator)"/></td>
        <td><html:checkbox property="userGroup(${k}).attribute(editor)"/></td>
        <td><html:checkbox property="userGroup(${k}).attribute(journalist)"/></td>
        <td><html:checkbox property="userGroup(${k}).attribute(reader)"/></td>
        <td><html:checkbox property="userGroup(${k}).attribute(useradmin)"/></td>
        <td><button type="submit" name="submitButton" value="action:<html:rewrite action="/section/removeMember" paramId="groupName" paramName="gname"/>&amp;pubId=<bean:write name="sectionMembersForm" property="userGroup(${k}).publicationId"/>">Remove</button></td></tr>
    </logic:iterate>
    </table>
    <p>Add: <button type="submit" name="submitButton" value="action:/section/addUsersFromBasket.do">persons in the basket</button>
        <button type="submit" name="submitButton" value="action:/section/addGroupsFromBasket.do">groups in the basket</button>
        <button type="submit" name="submitButton" value="searchPersons">search persons</button>
        <button type="submit" name="submitButton" value="searchGroups">search groups</button></p>
    <p><button type="submit" name="submitButton" value="save">Save</button>
        <button type="submit" name="submitButton" value="editSection">Open the section</button></p>
</html:form>
</body>
</html:html>
