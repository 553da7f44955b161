<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>This publication</title></head>
<body>
<h1>Publication <bean:write name="drasatia-publication" property="name"/></h1>
<%@ include file="/common/menu.jspf" %>
<h2>Layouts</h2>
<p>Section layouts: <logic:iterate id="layout" name="drasatia-publication" property="sectionLayouts"><bean:write name="layout" property="name"/> </logic:iterate></p>
<p>Article layouts: <logic:iterate id="layout" name="drasatia-publication" property="articleLayouts"><bean:write name="layout" property="name"/> </logic:iterate></p>
<form method="post" action="<html:rewrite action="/publication/importLayouts"/>">
    <p><button type="submit">Rescan the layouts</button> (adds the layouts the resource /drasatia/layout names)</p>
</form>
<h2>Store</h2>
<html:form action="/publication/store">
    <p>Publication id <bean:write name="publicationForm" property="id"/><html:hidden property="id"/>
        <html:submit value="Store"/></p>
</html:form>
</body>
</html:html>
