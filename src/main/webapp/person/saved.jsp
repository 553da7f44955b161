<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Person saved</title></head>
<body>
<h1>Person saved</h1>
<%@ include file="/common/menu.jspf" %>
<p>Saved <bean:write name="personForm" property="workItemName"/> with id <span id="personId"><bean:write name="personForm" property="id"/></span>.</p>
<p><html:link action="/person/get" paramId="id" paramName="personForm" paramProperty="id">Edit again</html:link> |
    <a href="<html:rewrite page="/person/view.do"/>?readOnly=true&amp;id=<bean:write name="personForm" property="id"/>">View</a> |
    <html:link action="/person/searchParameters">Search persons</html:link> |
    <html:link action="/user/newUser">New person or user</html:link></p>
<logic:notEmpty name="personForm" property="parentWorkItemId">
<html:form action="/basket/finishObject"><html:hidden property="parentWorkItemId"/>
    <p><html:submit value="Back to where this person was opened from"/></p></html:form>
</logic:notEmpty>
</body>
</html:html>
