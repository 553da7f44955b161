<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Section properties</title></head>
<body>
<h1>Properties of section <bean:write name="sectionPropertiesForm" property="id"/></h1>
<%@ include file="/common/menu.jspf" %>
<logic:equal name="sectionPropertiesForm" property="readOnly" value="true">
<p>Read only: the section is locked by someone else.</p>
</logic:equal>
<html:form action="/section/storeProperties">
    <html:hidden property="id"/>
    <p>One key=value line each; subsections inherit them:<br/>
        <html:textarea property="declaredProperties" rows="10" cols="60"/></p>
    <logic:notEqual name="sectionPropertiesForm" property="readOnly" value="true"><p><button type="submit">Save</button></p></logic:notEqual>
</html:form>
<p><html:link action="/section/getSection" paramId="id" paramName="sectionPropertiesForm" paramProperty="id">Back to the section</html:link></p>
</body>
</html:html>
