<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>External users</title></head>
<body>
<h1>External users in the person search</h1>
<%@ include file="/common/menu.jspf" %>
<p>External users mode: <logic:equal name="personSearchForm" property="mode" value="unimport">on</logic:equal><logic:notEqual name="personSearchForm" property="mode" value="unimport">off</logic:notEqual></p>
<html:form action="/publication/switchExternalUsersMode"><p><html:submit value="Switch"/></p></html:form>
<p><html:link action="/person/searchParameters">Search persons</html:link></p>
</body>
</html:html>
