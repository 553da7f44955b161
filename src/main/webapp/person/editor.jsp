<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Person</title></head>
<body>
<h1>Person: <bean:write name="personForm" property="workItemName"/></h1>
<%@ include file="/common/menu.jspf" %>
<logic:notEmpty name="personForm" property="lockedBy">
<p>Read only: <bean:write name="personForm" property="lockedBy"/> is editing this person.
    <html:link action="/basket/breakLock?type=9" paramId="id" paramName="personForm" paramProperty="id">Break the lock and edit</html:link></p>
</logic:notEmpty>
<logic:equal name="personForm" property="readOnly" value="true"><p>This person is shown read only.</p></logic:equal>

<html:form action="/person/dispatch">
    <html:hidden property="id"/>
    <%-- a new person is of this publication: the group search it opens takes the groups of that publication only --%>
    <logic:notEmpty name="personForm" property="pubId"><html:hidden property="pubId"/></logic:notEmpty>
    <logic:empty name="personForm" property="pubId"><input type="hidden" name="pubId" value="<bean:write name="drasatia-publication" property="id"/>"/></logic:empty>
    <html:hidden property="parentWorkItemId"/>
    <html:hidden property="isGuestUser"/>
    <html:hidden property="editRoles"/>
    <html:hidden property="readOnly"/>
    <html:hidden property="lockedBy"/>
    <input type="hidden" name="validateButton" value="save"/>
    <input type="hidden" name="validateButton" value="saveAndClose"/>
    <input type="hidden" name="validateField" value="person"/>
    <input type="hidden" name="validateInput" value="editor"/>
    <logic:empty name="personForm" property="id">
        <p>New person. <html:checkbox property="isUser" value="true"/> is a user who can log on</p>
    </logic:empty>
    <logic:notEmpty name="personForm" property="id">
        <html:hidden property="isUser"/>
        <p>Id <bean:write name="personForm" property="id"/>, publication <bean:write name="personForm" property="pubId"/>,
            source <bean:write name="personForm" property="source"/> <bean:write name="personForm" property="sourceId"/></p>
    </logic:notEmpty>
    <table>
        <tr><td>First name</td><td><html:text property="firstName"/></td></tr>
        <tr><td>Surname</td><td><html:text property="surName"/> <html:errors property="surName"/></td></tr>
        <tr><td>E-mail</td><td><html:text property="email"/> <html:errors property="email"/></td></tr>
        <tr><td>Address</td><td><html:text property="adress"/></td></tr>
        <tr><td>Post number and place</td><td><html:text property="postNumber"/> <html:text property="postPlace"/></td></tr>
        <tr><td>Description</td><td><html:textarea property="description"/></td></tr>
        <tr><td>Phone at work</td><td><html:text property="phoneWorkDirect"/> <html:errors property="phoneWorkDirect"/></td></tr>
        <tr><td>Mobile phone</td><td><html:text property="phoneMobile"/> <html:errors property="phoneMobile"/></td></tr>
        <tr><td>Private phone</td><td><html:text property="phonePrivate"/> <html:errors property="phonePrivate"/></td></tr>
        <tr><td>User name</td><td><html:text property="userName"/> <html:errors property="userName"/></td></tr>
        <tr><td>Password</td><td><bean:write name="personForm" property="oldPassword"/>
            new: <html:password property="newPassword" redisplay="false"/>
            again: <html:password property="confirmPassword" redisplay="false"/> <html:errors property="newPassword"/></td></tr>
    </table>

    <h2>Groups</h2>
    <ul>
    <logic:iterate id="key" name="personForm" property="userGroups">
        <li><bean:write name="personForm" property="userGroup(${key}).attribute(name)"/>
            (publication <bean:write name="personForm" property="userGroup(${key}).publicationId"/>)
            <html:hidden property="userGroup(${key}).id"/><html:hidden property="userGroup(${key}).type"/>
            <html:hidden property="userGroup(${key}).publicationId"/><html:hidden property="userGroup(${key}).attribute(name)"/>
            <button type="submit" name="submitButton" value="action:<html:rewrite page="/person/groupToBasket.do" paramId="name" paramName="personForm" paramProperty="userGroup(${key}).attribute(name)"/>">To the basket</button>
            <logic:notEqual name="personForm" property="readOnly" value="true">
            <button type="submit" name="submitButton" value="action:<html:rewrite page="/person/removeUserGroup.do" paramId="name" paramName="personForm" paramProperty="userGroup(${key}).attribute(name)"/>&amp;pubIdOfGroup=<bean:write name="personForm" property="userGroup(${key}).publicationId"/>">Remove</button>
            </logic:notEqual></li>
    </logic:iterate>
    </ul>
    <logic:equal name="personForm" property="hasFoundAllGroups" value="true">
        <p>All groups, with the groups in them and the groups they are in:</p>
        <ul><logic:iterate id="key" name="personForm" property="allUserGroups">
            <li><bean:write name="personForm" property="allUserGroup(${key}).attribute(name)"/>
                (publication <bean:write name="personForm" property="allUserGroup(${key}).publicationId"/>)</li>
        </logic:iterate></ul>
    </logic:equal>
    <p><button type="submit" name="submitButton" value="action:/person/findAllGroups.do">Show all groups</button>
    <logic:notEqual name="personForm" property="readOnly" value="true">
        <button type="submit" name="submitButton" value="addGroups">Add groups (group search)</button>
        <button type="submit" name="submitButton" value="addFromBasket">Add groups from the basket</button>
    </logic:notEqual></p>

    <logic:equal name="drasatia-access" property="userAdmin" value="true">
    <h2>Roles in this publication</h2>
    <p><html:checkbox property="globalRole(publicationadmin)" value="on"/> publication admin
        <html:checkbox property="globalRole(useradmin)" value="on"/> user admin
        <html:checkbox property="globalRole(administrator)" value="on"/> administrator
        <html:checkbox property="globalRole(editor)" value="on"/> editor
        <html:checkbox property="globalRole(journalist)" value="on"/> journalist
        <html:checkbox property="globalRole(reader)" value="on"/> reader
        <html:checkbox property="globalRole(articleWithContentTypeReader)" value="on"/> reads articles of any content type
        <html:checkbox property="globalRole(articleWithContentTypeWriter)" value="on"/> writes articles of any content type</p>
    </logic:equal>
    <logic:notEmpty name="personForm" property="relatedObjects">
    <h2>Rights in sections</h2>
    <table>
        <tr><th>Section</th><th>user admin</th><th>administrator</th><th>editor</th><th>journalist</th><th>reader</th></tr>
        <logic:iterate id="key" name="personForm" property="relatedObjects">
        <tr><td><bean:write name="personForm" property="relatedObject(${key}).id"/>
                <html:hidden property="relatedObject(${key}).id"/><html:hidden property="relatedObject(${key}).type"/>
                <html:hidden property="relatedObject(${key}).publicationId"/></td>
            <td><html:checkbox property="relatedObject(${key}).attribute(useradmin)" value="on"/></td>
            <td><html:checkbox property="relatedObject(${key}).attribute(administrator)" value="on"/></td>
            <td><html:checkbox property="relatedObject(${key}).attribute(editor)" value="on"/></td>
            <td><html:checkbox property="relatedObject(${key}).attribute(journalist)" value="on"/></td>
            <td><html:checkbox property="relatedObject(${key}).attribute(reader)" value="on"/></td></tr>
        </logic:iterate>
    </table>
    </logic:notEmpty>
    <logic:notEmpty name="personForm" property="tagStructures.keys">
    <h2>Tag structures this person administers</h2>
    <p><logic:iterate id="key" name="personForm" property="tagStructures.keys">
        <html:hidden property="tagStructures.item(${key}).id"/><html:hidden property="tagStructures.item(${key}).attribute(name)"/>
        <html:checkbox property="tagStructures.item(${key}).attribute(role)" value="true"/>
        <bean:write name="personForm" property="tagStructures.item(${key}).attribute(name)"/>
    </logic:iterate></p>
    </logic:notEmpty>
    <logic:notEmpty name="personForm" property="contentTypes.keys">
    <h2>Content types</h2>
    <p><logic:iterate id="key" name="personForm" property="contentTypes.keys">
        <html:hidden property="contentTypes.item(${key}).id"/><html:hidden property="contentTypes.item(${key}).attribute(label)"/>
        <bean:write name="personForm" property="contentTypes.item(${key}).attribute(label)"/>:
        <html:select property="contentTypes.item(${key}).attribute(role)">
            <html:option value="none">none</html:option><html:option value="read">read</html:option>
            <html:option value="write">write</html:option></html:select>
    </logic:iterate></p>
    </logic:notEmpty>

    <p><logic:notEqual name="personForm" property="readOnly" value="true">
        <button type="submit" name="submitButton" value="save">Save</button>
        <button type="submit" name="submitButton" value="saveAndClose">Save and close</button>
        <logic:notEmpty name="personForm" property="id">
        <button type="submit" name="submitButton" value="action:/basket/cancelPersonEdit.do">Stop editing</button>
        <button type="submit" name="submitButton" value="newGroup">New user group</button></logic:notEmpty>
    </logic:notEqual>
        <button type="submit" name="submitButton" value="cancel">Close</button>
        <button type="submit" name="submitButton" value="mainmenu">Keep open, to the main menu</button></p>
</html:form>
</body>
</html:html>
