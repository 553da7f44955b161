<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>New tag structure</title></head>
<body>
<h1>New tag structure</h1>
<%@ include file="/common/menu.jspf" %>
<html:form action="/admin/createTagStructure">
    <p>Identifier (tag:identifier): <html:text property="identifier"/></p>
    <p>Name: <html:text property="name"/></p>
    <p>Description: <html:textarea property="description"/></p>
    <p><html:submit value="Create"/> <html:link action="/admin/tagStructures">Cancel</html:link></p>
</html:form>
</body>
</html:html>
