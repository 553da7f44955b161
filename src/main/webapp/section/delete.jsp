<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Delete section</title></head>
<body>
<h1>Delete section</h1>
<%@ include file="/common/menu.jspf" %>
<html:form action="/section/releaseAndDelete">
    <html:hidden property="id"/>
    <p>Delete the section <bean:write name="sectionForm" property="id"/> with its subsections and articles?
        <button type="submit">Delete</button></p>
</html:form>
<p><html:link action="/section/getSection" paramId="id" paramName="sectionForm" paramProperty="id">Back to the section</html:link></p>
</body>
</html:html>
