<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Delete persons</title></head>
<body>
<h1>Delete persons</h1>
<%@ include file="/common/menu.jspf" %>
<logic:equal name="used" scope="request" value="true">
<p>Some of the selected persons are authors of articles. Choose the persons who become the authors of those
    articles instead, replace the authors, and delete then.</p>
</logic:equal>
<logic:equal name="access" scope="request" value="true">
<p>Some of the selected persons, or their articles, may not be changed by you: they are kept.</p>
</logic:equal>
<logic:present name="articlesWithErrors" scope="request">
<p>These articles could not be changed: <logic:iterate id="article" name="articlesWithErrors" scope="request"><bean:write name="article"/> </logic:iterate></p>
</logic:present>
<html:form action="/person/deleteDispatch">
    <logic:equal name="personDeleteForm" property="used" value="false"><p>The authors have been replaced.</p></logic:equal>
    <logic:present name="ParentWorkItem" scope="request">
        <input type="hidden" name="parentWorkItemId" value="<bean:write name="ParentWorkItem" scope="request"/>"/>
    </logic:present>
    <logic:notPresent name="ParentWorkItem" scope="request"><html:hidden property="parentWorkItemId"/></logic:notPresent>
    <input type="hidden" name="searchResult" value="neo.phoenix.person.SearchResult"/>
    <input type="hidden" name="clear" value="false"/>
    <input type="hidden" name="deleteAction" value="/person/delete.do"/>
    <input type="hidden" name="validateButton" value="none"/>
    <input type="hidden" name="validateField" value="none"/>
    <input type="hidden" name="validateInput" value="warning"/>
    <p>New authors:
    <logic:iterate id="key" name="personDeleteForm" property="relations(author).keys">
        person <bean:write name="personDeleteForm" property="relations(author).item(${key}).id"/>
        <html:hidden property="relations(author).item(${key}).id"/><html:hidden property="relations(author).item(${key}).type"/>
        <html:hidden property="relations(author).item(${key}).publicationId"/>
    </logic:iterate></p>
    <p><button type="submit" name="submitButton" value="pickAuthors">Choose new authors</button>
        <button type="submit" name="submitButton" value="replace">Replace the authors</button>
        <button type="submit" name="submitButton" value="delete">Delete the persons</button></p>
</html:form>
<p><html:link action="/person/searchParameters">Back to the search</html:link></p>
</body>
</html:html>
