<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>User group</title></head>
<body>
<h1>User group <bean:write name="userGroupForm" property="name"/></h1>
<%@ include file="/common/menu.jspf" %>
<html:form action="/userGroup/editorDispatch">
    <html:hidden property="name"/>
    <html:hidden property="pubId"/>
    <%-- posted only when set: a search opened from here must keep the work item it is given --%>
    <logic:notEmpty name="userGroupForm" property="parentWorkItemId"><html:hidden property="parentWorkItemId"/></logic:notEmpty>
    <html:hidden property="readOnly"/>
    <input type="hidden" name="validateInput" value="editor"/>
    <input type="hidden" name="validateField" value="newName"/>
    <input type="hidden" name="validateButton" value="save"/>
    <input type="hidden" name="validateButton" value="saveAndClose"/>
    <logic:equal name="userGroupForm" property="readOnly" value="true">
        <p>Read only: the group is open elsewhere.</p>
        <p>Name: <html:text property="newName" readonly="true"/></p>
    </logic:equal>
    <logic:notEqual name="userGroupForm" property="readOnly" value="true">
        <p>Name: <html:text property="newName"/></p>
    </logic:notEqual>

    <h2>Members</h2>
    <ul>
    <logic:iterate id="k" name="userGroupForm" property="users">
        <li><html:hidden property="user(${k}).id"/><html:hidden property="user(${k}).type"/>
            <html:hidden property="user(${k}).publicationId"/>
            Person <bean:write name="userGroupForm" property="user(${k}).id"/>
            <button type="submit" name="submitButton" value="external:/person/get.do?id=<bean:write name="userGroupForm" property="user(${k}).id"/>">open</button>
            <button type="submit" name="submitButton" value="action:/userGroup/removePerson.do?id=<bean:write name="userGroupForm" property="user(${k}).id"/>">remove</button></li>
    </logic:iterate>
    <logic:iterate id="k" name="userGroupForm" property="userGroups">
        <li><html:hidden property="userGroup(${k}).id"/><html:hidden property="userGroup(${k}).type"/>
            <html:hidden property="userGroup(${k}).publicationId"/><html:hidden property="userGroup(${k}).attribute(name)"/>
            User group <bean:write name="userGroupForm" property="userGroup(${k}).attribute(name)"/>
            <button type="submit" name="submitButton" value="action:<html:rewrite page="/userGroup/removeGroup.do" paramId="groupName" paramName="userGroupForm" paramProperty="userGroup(${k}).attribute(name)"/>&amp;pubId=<bean:write name="userGroupForm" property="userGroup(${k}).publicationId"/>">remove</button></li>
    </logic:iterate>
    </ul>
    <p>Add: <button type="submit" name="submitButton" value="action:/userGroup/addPersonsFromBasket.do">persons in the basket</button>
        <button type="submit" name="submitButton" value="action:/userGroup/addGroupsFromBasket.do">user groups in the basket</button>
        <button type="submit" name="submitButton" value="pickFromBasket">from the basket, one by one</button>
        <button type="submit" name="submitButton" value="searchPersons">by person search</button>
        <button type="submit" name="submitButton" value="searchGroups">by user group search</button></p>

    <h2>Roles in the publication</h2>
    <p><html:checkbox property="globalRole(publicationadmin)"/> publicationadmin
        <html:checkbox property="globalRole(useradmin)"/> useradmin
        <html:checkbox property="globalRole(administrator)"/> administrator
        <html:checkbox property="globalRole(editor)"/> editor
        <html:checkbox property="globalRole(journalist)"/> journalist
        <html:checkbox property="globalRole(reader)"/> reader
        <html:checkbox property="globalRole(articleWithContentTypeReader)"/> articleWithContentTypeReader
        <html:checkbox property="globalRole(articleWithContentTypeWriter)"/> articleWithContentTypeWriter</p>

    <h2>Roles in sections</h2>
    <ul>
    <logic:iterate id="k" name="userGroupForm" property="relatedObjects">
        <li><html:hidden property="relatedObject(${k}).id"/><html:hidden property="relatedObject(${k}).type"/>
            <html:hidden property="relatedObject(${k}).publicationId"/>
            Section <bean:write name="userGroupForm" property="relatedObject(${k}).id"/>:
            <html:checkbox property="relatedObject(${k}).attribute(useradmin)"/> useradmin
            <html:checkbox property="relatedObject(${k}).attribute(administrator)"/> administrator
            <html:checkbox property="relatedObject(${k}).attribute(editor)"/> editor
            <html:checkbox property="relatedObject(${k}).attribute(journalist)"/> journalist
            <html:checkbox property="relatedObject(${k}).attribute(reader)"/> reader</li>
    </logic:iterate>
    </ul>

    <h2>Tag structures it administers</h2>
    <ul>
    <logic:iterate id="k" name="userGroupForm" property="tagStructures.keys">
        <li><html:hidden property="tagStructures.item(${k}).id"/><html:hidden property="tagStructures.item(${k}).attribute(name)"/>
            <html:checkbox property="tagStructures.item(${k}).attribute(role)" value="true"/>
            <bean:write name="userGroupForm" property="tagStructures.item(${k}).attribute(name)"/></li>
    </logic:iterate>
    </ul>

    <h2>Content types</h2>
    <ul>
    <logic:iterate id="k" name="userGroupForm" property="contentTypes.keys">
        <li><html:hidden property="contentTypes.item(${k}).id"/><html:hidden property="contentTypes.item(${k}).attribute(label)"/>
            <bean:write name="userGroupForm" property="contentTypes.item(${k}).attribute(label)"/>:
            <html:select property="contentTypes.item(${k}).attribute(role)">
                <html:option value="none">none</html:option><html:option value="read">read</html:option><html:option value="write">write</html:option>
            </html:select></li>
    </logic:iterate>
    </ul>

    <p><logic:notEqual name="userGroupForm" property="readOnly" value="true">
        <button type="submit" name="submitButton" value="save">Save</button>
        <button type="submit" name="submitButton" value="saveAndClose">Save and close</button></logic:notEqual>
        <button type="submit" name="submitButton" value="cancel">Close</button>
        <button type="submit" name="submitButton" value="mainmenu">Keep open, to the main menu</button></p>
</html:form>
</body>
</html:html>
