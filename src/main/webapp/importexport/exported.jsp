<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>XML export</title></head>
<body>
<h1>XML export done</h1>
<%@ include file="/common/menu.jspf" %>
<p>Files written to <bean:write name="importexportExportForm" property="directoryName"/>:</p>
<ul><logic:iterate id="file" name="exportedFileNames" scope="request"><li><bean:write name="file"/></li></logic:iterate></ul>
<logic:empty name="exportedFileNames" scope="request"><p>None: no object matched.</p></logic:empty>
<p><html:link action="/publication/export">Another export</html:link></p>
</body>
</html:html>
