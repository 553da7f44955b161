<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>State and layouts</title></head>
<body>
<h1>State and layouts of sections</h1>
<%@ include file="/common/menu.jspf" %>
<html:form action="/section/storeSummarize">
    <html:hidden property="id"/>
    <p><%@ include file="/section/layouts.jspf" %></p>
    <p>Set them on the ticked sections:</p>
    <table>
    <tr><th>Section</th><th>State</th><th>Section layout</th><th>Article layout</th></tr>
    <logic:iterate id="row" name="drasatia-publication" property="sections" scope="session">
    <logic:equal name="row" property="id" value="${sectionSummarizeForm.id}"><%@ include file="/section/summarizeRow.jspf" %></logic:equal>
    </logic:iterate>
    <logic:iterate id="row" name="drasatia-publication" property="sections" scope="session">
    <logic:equal name="row" property="parentId" value="${sectionSummarizeForm.id}"><%@ include file="/section/summarizeRow.jspf" %></logic:equal>
    </logic:iterate>
    </table>
    <p><button type="submit">Save</button></p>
</html:form>
<p><html:link action="/section/getSection" paramId="id" paramName="sectionSummarizeForm" paramProperty="id">Back to the section</html:link></p>
</body>
</html:html>
