<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>XML import</title></head>
<body>
<h1>XML import</h1>
<%@ include file="/common/menu.jspf" %>
<logic:present name="messages" scope="request">
<p>The import was not started:</p>
<ul><logic:iterate id="line" name="messages" scope="request"><li><bean:write name="line"/></li></logic:iterate></ul>
</logic:present>
<logic:notPresent name="feedback" scope="session"><p>No import is running.</p></logic:notPresent>
<%@ include file="importStatus.jspf" %>
<p><html:link action="/publication/showXmlImport">Import another file</html:link></p>
</body>
</html:html>
