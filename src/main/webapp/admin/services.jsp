<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Services</title></head>
<body>
<h1>Services</h1>
<%@ include file="/common/menu.jspf" %>
<logic:iterate id="scope" name="scopes" scope="request">
<h2><bean:write name="scope" property="displayName"/> (<bean:write name="scope" property="identifier"/>)</h2>
<table border="1">
    <tr><th>State</th><th>Name</th><th>Path</th><th>Message</th><th>Where</th><th>Description</th><th>Help</th><th>Kind</th></tr>
    <logic:iterate id="service" name="scope" property="services">
    <tr>
        <td><img src="<html:rewrite page="/admin/images/"/><bean:write name="service" property="icon"/>" alt=""/>
            <bean:write name="service" property="state"/></td>
        <td><bean:write name="service" property="name"/></td>
        <td><bean:write name="service" property="nurseryPath"/></td>
        <td><bean:write name="service" property="message" filter="false"/></td>
        <td><bean:write name="service" property="where" filter="false"/></td>
        <td><bean:write name="service" property="description"/></td>
        <td><bean:write name="service" property="help" filter="false"/></td>
        <td><bean:write name="service" property="interfaces"/></td>
    </tr>
    </logic:iterate>
</table>
</logic:iterate>
</body>
</html:html>
