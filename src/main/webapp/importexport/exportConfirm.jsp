<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>XML export</title></head>
<body>
<h1>XML export: confirm</h1>
<%@ include file="/common/menu.jspf" %>
<table border="1">
    <tr><td>Publication id</td><td><bean:write name="importexportExportForm" property="publicationId"/></td></tr>
    <tr><td>Target directory</td><td><bean:write name="importexportExportForm" property="directoryName"/></td></tr>
    <tr><td>Sections / articles / pools</td><td><bean:write name="importexportExportForm" property="sections"/> /
        <bean:write name="importexportExportForm" property="articles"/> /
        <bean:write name="importexportExportForm" property="pools"/></td></tr>
    <tr><td>Of the sections</td><td><bean:write name="importexportExportForm" property="sectionIds"/>
        (with subsections: <bean:write name="importexportExportForm" property="includeChilds"/>)</td></tr>
    <tr><td>Content types</td><td><bean:write name="importexportExportForm" property="contentTypes"/>
        (staged as they are: <bean:write name="importexportExportForm" property="includeStagedContent"/>)</td></tr>
    <tr><td>Changed from / to</td><td><bean:write name="importexportExportForm" property="fromDate"/>
        <bean:write name="importexportExportForm" property="fromTime"/> /
        <bean:write name="importexportExportForm" property="toDate"/>
        <bean:write name="importexportExportForm" property="toTime"/></td></tr>
    <tr><td>A file for each kind / objects in a file</td><td><bean:write name="importexportExportForm" property="groupBy"/> /
        <bean:write name="importexportExportForm" property="maxNumberOfObjects"/></td></tr>
</table>
<html:form action="/publication/runExport">
    <input type="hidden" name="confirmed" value="yes"/>
    <p><html:submit value="Export now"/></p>
</html:form>
<p><html:link action="/publication/export">Change the choices</html:link></p>
</body>
</html:html>
