<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Section</title></head>
<body>
<h1>Section <bean:write name="sectionForm" property="name"/></h1>
<%@ include file="/common/menu.jspf" %>
<logic:equal name="sectionForm" property="readOnly" value="true">
<p>Read only: the section is locked by <bean:write name="sectionForm" property="lockedBy" ignore="true"/>.</p>
</logic:equal>
<html:form action="/section/sectionDispatch">
    <html:hidden property="id"/>
    <input type="hidden" name="hideFromId" value="<bean:write name="sectionForm" property="id"/>"/>
    <html:hidden property="parentWorkItemId"/>
    <html:hidden property="readOnly"/>
    <html:hidden property="isVirtual"/>
    <input type="hidden" name="validateInput" value="section"/>
    <input type="hidden" name="validateButton" value="save"/>
    <%@ include file="/section/fields.jspf" %>
    <p>Move below section (id): <html:text property="parentId"/>
        <button type="submit" name="submitButton" value="chooseParent">Choose</button></p>
    <p>Inherit access from the parent: <html:checkbox property="inheritAccess"/>
        Hide the section: <html:checkbox property="hideSection"/></p>
    <p><logic:notEqual name="sectionForm" property="readOnly" value="true">
        <button type="submit" name="submitButton" value="save">Save</button></logic:notEqual>
        <button type="submit" name="submitButton" value="close">Close</button></p>
</html:form>

<h2>Jobs</h2>
<ul>
    <li><html:link action="/section/getProperties" paramId="id" paramName="sectionForm" paramProperty="id">Properties</html:link></li>
    <li><html:link action="/section/getMembers" paramId="id" paramName="sectionForm" paramProperty="id">Members</html:link></li>
    <li><html:link action="/section/changeSequence" paramId="id" paramName="sectionForm" paramProperty="id">Order of the subsections</html:link></li>
    <li><html:link action="/section/summarize" paramId="id" paramName="sectionForm" paramProperty="id">State and layouts of the subsections</html:link></li>
    <li><html:link action="/section/newSection" paramId="id" paramName="sectionForm" paramProperty="id">New subsection</html:link></li>
    <li><html:link action="/section/newSection?isVirtual=true" paramId="id" paramName="sectionForm" paramProperty="id">New virtual subsection</html:link></li>
    <li><html:link action="/section/showMoveArticles" paramId="fromId" paramName="sectionForm" paramProperty="id">Move the articles</html:link></li>
    <li><html:link action="/section/deleteArticles" paramId="id" paramName="sectionForm" paramProperty="id">Delete the articles</html:link></li>
    <li><html:link action="/section/confirmDelete" paramId="id" paramName="sectionForm" paramProperty="id">Delete the section</html:link></li>
    <logic:equal name="sectionForm" property="isVirtual" value="true">
    <li><html:link action="/section/updateVirtualTree" paramId="id" paramName="sectionForm" paramProperty="id">Rebuild the virtual tree</html:link></li>
    </logic:equal>
    <li><html:link action="/section/searchParameters">Home-page sections</html:link></li>
</ul>

<logic:iterate id="me" name="drasatia-publication" property="sections" scope="session">
<logic:equal name="me" property="id" value="${sectionForm.id}">
<logic:present name="me" property="parent">
<p>Parent: <html:link action="/section/getSection" paramId="id" paramName="me" paramProperty="parent.id"><bean:write name="me" property="parent.name"/></html:link></p>
</logic:present>
<h2>Subsections</h2>
<%@ include file="/section/subsections.jspf" %>
<h2>Articles with this home section</h2>
<%@ include file="/section/articles.jspf" %>
</logic:equal>
</logic:iterate>
</body>
</html:html>
