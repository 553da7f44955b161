<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>User groups</title></head>
<body>
<h1>User groups</h1>
<%@ include file="/common/menu.jspf" %>
<p><html:link action="/userGroup/showNew">New user group</html:link> |
    <html:link action="/userGroup/basket?include=usergroup">User groups in the basket</html:link> |
    <html:link action="/basket/resetGroupSearch">New search</html:link></p>
<html:form action="/userGroup/searchDispatch">
    <html:hidden property="parentWorkItemId"/>
    <html:hidden property="pubId"/>
    <html:hidden property="hidePubs"/>
    <html:hidden property="pageStart"/>
    <html:hidden property="pageLength"/>
    <p>Name (* matches anything): <html:text property="searchWord"/>
    <logic:notEqual name="userGroupSearchForm" property="hidePubs" value="true">
        Publications:
        <html:select property="publications" multiple="true">
            <html:option value="${sessionScope['drasatia-publication'].id}"><bean:write name="drasatia-publication" property="name"/></html:option>
            <html:options name="drasatia-user" property="friendlyPublicationIds"/>
        </html:select>
    </logic:notEqual>
    <button type="submit" name="submitButton" value="search">Search</button></p>

    <logic:present name="nonDeletedItems">
        <p>Not deleted: <logic:iterate id="group" name="nonDeletedItems"><bean:write name="group" property="name"/>; </logic:iterate></p>
    </logic:present>

    <logic:present name="neo.phoenix.usergroup.SearchResult" scope="session">
    <bean:size id="found" name="neo.phoenix.usergroup.SearchResult" scope="session"/>
    <p><bean:write name="found"/> user groups found.</p>
    <table>
        <tr><th></th><th>Name</th><th>Publication</th><th></th></tr>
        <logic:iterate id="group" name="neo.phoenix.usergroup.SearchResult" scope="session"
                       offset="${userGroupSearchForm.pageStart}" length="${userGroupSearchForm.pageLength}">
        <tr>
            <td><html:checkbox property="selected(${group.name}:${group.ownerPublicationId})" value="on"/></td>
            <td><html:link action="/userGroup/getUserGroup?pubId=${group.ownerPublicationId}" paramId="name" paramName="group" paramProperty="name"><bean:write name="group" property="name"/></html:link></td>
            <td><bean:write name="group" property="ownerPublicationId"/></td>
            <td><html:link action="/userGroup/getUserGroup?readOnly=true&pubId=${group.ownerPublicationId}" paramId="name" paramName="group" paramProperty="name">view</html:link>
                <html:link action="/userGroup/deleteGroup" paramId="name" paramName="group" paramProperty="name">delete</html:link>
                <html:link action="/userGroup/addToBasket" paramId="name" paramName="group" paramProperty="name">to basket</html:link></td>
        </tr>
        </logic:iterate>
    </table>
    <p><logic:greaterThan name="userGroupSearchForm" property="pageStart" value="0">
        <button type="submit" name="submitButton" value="prev">Previous page</button></logic:greaterThan>
    <logic:greaterThan name="found" value="${userGroupSearchForm.pageStart + userGroupSearchForm.pageLength}">
        <button type="submit" name="submitButton" value="next">Next page</button></logic:greaterThan></p>
    <p><button type="submit" name="submitButton" value="selectAll">Select all</button>
        <button type="submit" name="submitButton" value="invertSelection">Invert the selection</button>
        <button type="submit" name="submitButton" value="clearSelection">Clear the selection</button></p>
    </logic:present>

    <logic:notEmpty name="userGroupSearchForm" property="parentWorkItemId">
        <p><button type="submit" name="submitButton" value="useSelected">Use the selected groups</button></p>
    </logic:notEmpty>
    <logic:empty name="userGroupSearchForm" property="parentWorkItemId">
        <p>Selected groups: <button type="submit" name="submitButton" value="delete">Delete</button>
            <button type="submit" name="submitButton" value="toBasket">Add to the basket</button></p>
    </logic:empty>
</html:form>
</body>
</html:html>
