<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Tag structures</title></head>
<body>
<h1>Tag structures</h1>
<%@ include file="/common/menu.jspf" %>
<p><html:link action="/admin/showCreateTagStructure">New tag structure</html:link></p>
<table border="1">
    <tr><th>Name</th><th>Identifier</th><th>Description</th><th></th><th></th></tr>
    <logic:iterate id="structure" name="structures" scope="request">
    <tr>
        <td><bean:write name="structure" property="name"/></td>
        <td><bean:write name="structure" property="scheme"/></td>
        <td><bean:write name="structure" property="description"/></td>
        <td><html:link action="/admin/importTags" paramId="identifier" paramName="structure" paramProperty="scheme">Import tags</html:link></td>
        <td><html:form action="/admin/deleteTagStructure">
            <input type="hidden" name="identifier" value="<bean:write name="structure" property="scheme"/>"/>
            <html:submit value="Delete"/>
        </html:form></td>
    </tr>
    </logic:iterate>
</table>
</body>
</html:html>
