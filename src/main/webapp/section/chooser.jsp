<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Choose sections</title></head>
<body>
<h1>Choose sections</h1>
<%@ include file="/common/menu.jspf" %>
<html:form action="/section/chooseDispatch">
    <input type="hidden" name="validateInput" value="chooser"/>
    <html:hidden property="parentWorkItemId"/>
    <html:hidden property="nonSelectable"/>
    <html:hidden property="hideFromId"/>
    <html:hidden property="onlyVirtualTarget"/>
    <html:hidden property="hideVirtualSections"/>
    <logic:notEmpty name="sectionSearchForm" property="hiddenNodes"><logic:iterate id="n" name="sectionSearchForm" property="hiddenNodes">
    <input type="hidden" name="hiddenNodes" value="<bean:write name="n" ignore="true"/>"/></logic:iterate></logic:notEmpty>
    <logic:notEmpty name="sectionSearchForm" property="expandedNodes"><logic:iterate id="n" name="sectionSearchForm" property="expandedNodes">
    <input type="hidden" name="expandedNodes" value="<bean:write name="n" ignore="true"/>"/></logic:iterate></logic:notEmpty>
    <bean:define id="node" name="drasatia-publication" property="rootSection" scope="session" toScope="request"/>
    <ul><jsp:include page="/section/node.jsp"/></ul>
    <p>Name: <html:text property="searchString"/> or id: <html:text property="sectionId" size="6"/>
        include hidden sections: <html:checkbox property="includeHiddenSection"/>
        <button type="submit" name="submitButton" value="action:/section/search.do">Search</button></p>
    <logic:present name="neo.phoenix.section.SearchResults" scope="session">
    <ul><logic:iterate id="found" name="neo.phoenix.section.SearchResults" scope="session">
        <li><logic:notEqual name="found" property="id" value="${sectionSearchForm.hideFromId}">
        <logic:equal name="sectionSearchForm" property="onlyVirtualTarget" value="true"><logic:equal name="found" property="isVirtualSource" value="true">
        <html:checkbox property="selectedNode(${found.id})"/></logic:equal></logic:equal>
        <logic:notEqual name="sectionSearchForm" property="onlyVirtualTarget" value="true">
        <html:checkbox property="selectedNode(${found.id})"/></logic:notEqual></logic:notEqual> <bean:write name="found" property="name"/> (<bean:write name="found" property="id"/>)</li>
    </logic:iterate></ul>
    </logic:present>
    <p><button type="submit" name="submitButton" value="finish">OK</button>
        <logic:notEmpty name="sectionSearchForm" property="parentWorkItemId">
        <button type="submit" name="submitButton" value="cancel">Cancel</button></logic:notEmpty></p>
</html:form>
</body>
</html:html>
