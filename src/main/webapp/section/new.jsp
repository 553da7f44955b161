<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>New section</title></head>
<body>
<h1>New <logic:equal name="sectionForm" property="isVirtual" value="true">virtual </logic:equal>section</h1>
<%@ include file="/common/menu.jspf" %>
<html:form action="/section/newDispatch">
    <html:hidden property="isVirtual"/>
    <html:hidden property="parentWorkItemId"/>
    <input type="hidden" name="preselectednodes" value="<bean:write name="sectionForm" property="parentId" ignore="true"/>"/>
    <input type="hidden" name="validateInput" value="new"/>
    <input type="hidden" name="validateButton" value="save"/>
    <p>Below section (id): <html:text property="parentId"/>
        <button type="submit" name="submitButton" value="chooseParent">Choose</button></p>
    <%@ include file="/section/fields.jspf" %>
    <logic:equal name="sectionForm" property="isVirtual" value="true">
    <p>Show its subsections too: <html:checkbox property="recursive" value="true"/></p>
    </logic:equal>
    <p><button type="submit" name="submitButton" value="save">Create</button></p>
</html:form>
<logic:notEmpty name="sectionForm" property="parentId">
<p><html:link action="/section/getSection" paramId="id" paramName="sectionForm" paramProperty="parentId">Back to the parent section</html:link></p>
</logic:notEmpty>
</body>
</html:html>
