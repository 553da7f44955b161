<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Delete user groups</title></head>
<body>
<h1>Delete user groups</h1>
<%@ include file="/common/menu.jspf" %>
<logic:equal name="used" value="true"><p>Some of the selected user groups have members.</p></logic:equal>
<logic:equal name="access" value="true"><p>You may not delete some of the selected user groups; they stay.</p></logic:equal>
<html:form action="/userGroup/deleteUserGroups">
    <input type="hidden" name="isConfirmed" value="true"/>
    <logic:iterate id="key" name="userGroupSearchForm" property="selectedItems">
        <input type="hidden" name="selected(<bean:write name="key"/>)" value="on"/><bean:write name="key"/>;
    </logic:iterate>
    <p><button type="submit" name="deletePossible" value="true">Delete them, with their members</button>
        <button type="submit" name="deletePossible" value="false">Delete only those without members</button></p>
</html:form>
<p><html:link action="/userGroup/searchParameters">Cancel</html:link></p>
</body>
</html:html>
