<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Move articles</title></head>
<body>
<h1>Move the articles of section <bean:write name="sectionMoveArticlesForm" property="fromId"/></h1>
<%@ include file="/common/menu.jspf" %>
<logic:iterate id="me" name="drasatia-publication" property="sections" scope="session">
<logic:equal name="me" property="id" value="${sectionMoveArticlesForm.fromId}">
<p>Articles of <bean:write name="me" property="name"/>:</p>
<%@ include file="/section/articles.jspf" %>
</logic:equal>
</logic:iterate>
<html:form action="/section/moveDispatch">
    <html:hidden property="fromId"/>
    <input type="hidden" name="hideFromId" value="<bean:write name="sectionMoveArticlesForm" property="fromId"/>"/>
    <input type="hidden" name="validateInput" value="move"/>
    <input type="hidden" name="validateButton" value="save"/>
    <input type="hidden" name="validateField" value="toId"/>
    <p>To section (id): <html:text property="toId"/>
        <button type="submit" name="submitButton" value="chooseTarget">Choose</button></p>
    <p>With the articles of the subsections: <html:checkbox property="recursive" value="true"/></p>
    <p>Shortcuts: <html:radio property="moveShortCuts" value="move"/> move them too
        <html:radio property="moveShortCuts" value="delete"/> delete them
        <html:radio property="moveShortCuts" value="keep"/> keep them</p>
    <p><button type="submit" name="submitButton" value="save">Move</button></p>
</html:form>
<p><html:link action="/section/getSection" paramId="id" paramName="sectionMoveArticlesForm" paramProperty="fromId">Back to the section</html:link></p>
</body>
</html:html>
