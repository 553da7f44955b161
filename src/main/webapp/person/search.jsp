<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Search persons</title></head>
<body>
<h1>Search persons</h1>
<%@ include file="/common/menu.jspf" %>
<logic:notEmpty name="personSearchForm" property="parentWorkItemId">
<p>Choose persons, then press "Use the selected persons".</p>
</logic:notEmpty>

<html:form action="/person/search">
    <html:hidden property="parentWorkItemId"/>
    <p>Word: <html:text property="searchWord"/> Id: <html:text property="searchId"/></p>
    <p>Publications:
        <html:multibox property="publications"><bean:write name="drasatia-publication" property="id"/></html:multibox>
        <bean:write name="drasatia-publication" property="name"/>
        <logic:iterate id="friendly" name="drasatia-user" property="friendlyPublicationIds">
            <html:multibox property="publications"><bean:write name="friendly"/></html:multibox> publication <bean:write name="friendly"/>
        </logic:iterate></p>
    <p>Changed from (day, month 0-11, year): <html:text property="dayFromDate" size="2"/> <html:text property="monthFromDate" size="2"/>
        <html:text property="yearFromDate" size="4"/>
        to: <html:text property="dayToDate" size="2"/> <html:text property="monthToDate" size="2"/>
        <html:text property="yearToDate" size="4"/></p>
    <p><html:submit property="submitButton" value="Search"/></p>
</html:form>

<logic:present name="neo.phoenix.person.SearchResult" scope="session">
<bean:size id="hits" name="neo.phoenix.person.SearchResult" scope="session"/>
<p>Found <bean:write name="hits"/> persons.</p>
<html:form action="/person/searchDispatch">
    <html:hidden property="parentWorkItemId"/><html:hidden property="pageStart"/><html:hidden property="pageLength"/>
    <input type="hidden" name="validateInput" value="search"/>
    <input type="hidden" name="searchResult" value="neo.phoenix.person.SearchResult"/>
    <input type="hidden" name="clear" value="false"/>
    <input type="hidden" name="deleteAction" value="/person/delete.do"/>
    <table border="1">
        <tr><th></th><th>Name</th><th>User name</th><th>E-mail</th><th>Publication</th><th></th></tr>
        <logic:iterate id="person" name="neo.phoenix.person.SearchResult" scope="session"
                       offset="${personSearchForm.pageStart}" length="${personSearchForm.pageLength}">
        <logic:present name="person">
        <tr>
            <td><html:checkbox property="selected(${person.id}:${person.ownerPublicationId})" value="on"/></td>
            <td><bean:write name="person" property="firstName"/> <bean:write name="person" property="surName"/></td>
            <td><bean:write name="person" property="userName"/></td>
            <td><bean:write name="person" property="emailAddress"/></td>
            <td><bean:write name="person" property="ownerPublicationId"/></td>
            <td><a href="<html:rewrite page="/person/get.do"/>?id=${person.id}&amp;pubId=${person.ownerPublicationId}">edit</a>
                <a href="<html:rewrite page="/person/view.do"/>?id=${person.id}&amp;pubId=${person.ownerPublicationId}&amp;readOnly=true">view</a>
                <a href="<html:rewrite page="/person/addToBasket.do"/>?id=${person.id}">to basket</a></td>
        </tr>
        </logic:present>
        </logic:iterate>
    </table>
    <p><button type="submit" name="submitButton" value="action:/basket/selectAllPersons.do">Select all</button>
        <button type="submit" name="submitButton" value="action:/basket/invertPersonSelection.do">Invert the selection</button>
        <button type="submit" name="submitButton" value="action:/basket/clearPersonSelection.do">Clear the selection</button></p>
    <logic:empty name="personSearchForm" property="parentWorkItemId">
        <p><button type="submit" name="submitButton" value="delete">Delete the selected persons</button>
            <button type="submit" name="submitButton" value="action:/basket/addPersonsToBasket.do?objectType=9">Add the selected persons to the basket</button></p>
    </logic:empty>
    <logic:notEmpty name="personSearchForm" property="parentWorkItemId">
        <p>Roles to give them (where the choice asks for roles):
            <html:checkbox property="role(reader)" value="on"/> reader <html:checkbox property="role(journalist)" value="on"/> journalist
            <html:checkbox property="role(editor)" value="on"/> editor <html:checkbox property="role(administrator)" value="on"/> administrator
            <html:checkbox property="role(useradmin)" value="on"/> user admin</p>
        <p><button type="submit" name="submitButton" value="use">Use the selected persons</button>
            <button type="submit" name="submitButton" value="action:/basket/addPersonsToWorkItem.do?workItemId=${personSearchForm.parentWorkItemId}">Hand them over and choose more</button></p>
    </logic:notEmpty>
</html:form>

<logic:greaterThan name="personSearchForm" property="pageStart" value="0">
<html:form action="/person/prev">
    <html:hidden property="pageStart"/><html:hidden property="pageLength"/><html:hidden property="parentWorkItemId"/>
    <html:submit value="Previous page"/>
</html:form>
</logic:greaterThan>
<logic:greaterThan name="hits" value="${personSearchForm.pageStart + personSearchForm.pageLength}">
<html:form action="/person/next">
    <html:hidden property="pageStart"/><html:hidden property="pageLength"/><html:hidden property="parentWorkItemId"/>
    <html:submit value="Next page"/>
</html:form>
</logic:greaterThan>
<html:form action="/person/page">
    <html:hidden property="pageLength"/><html:hidden property="parentWorkItemId"/>
    Page: <input type="text" name="page" size="3"/> <html:submit value="Show page"/>
</html:form>
</logic:present>
<p><html:link action="/basket/resetPersonSearch">New search</html:link> | <html:link action="/person/basket?include=person">The basket</html:link> | <html:link action="/user/newUser">New person or user</html:link></p>
</body>
</html:html>
