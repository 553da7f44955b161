<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>New user group</title></head>
<body>
<h1>New user group</h1>
<%@ include file="/common/menu.jspf" %>
<html:form action="/userGroup/insert">
    <%-- opened as a child (BasicNewObjectAction from an editor's button): the parent's work item --%>
    <logic:present name="ParentWorkItem" scope="request">
        <input type="hidden" name="parentWorkItemId" value="<bean:write name="ParentWorkItem" scope="request"/>"/></logic:present>
    <logic:notPresent name="ParentWorkItem" scope="request"><html:hidden property="parentWorkItemId"/></logic:notPresent>
    <input type="hidden" name="validateButton" value="create"/>
    <input type="hidden" name="validateField" value="name"/>
    <input type="hidden" name="validateInput" value="new"/>
    <p>Name: <html:text property="name"/>
        <button type="submit" name="submitButton" value="create">Create</button></p>
</html:form>
<p><html:link action="/userGroup/searchParameters">Search user groups</html:link></p>
</body>
</html:html>
