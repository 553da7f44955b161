<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>XML import</title></head>
<body>
<h1>XML import</h1>
<%@ include file="/common/menu.jspf" %>
<%@ include file="importStatus.jspf" %>
<p>Imports a file of the engine's export format, or every .xml file of a directory, into the publication
    <bean:write name="drasatia-publication" property="name"/>. The name is taken inside the publication's
    import directory.</p>
<html:form action="/publication/xmlImport">
    <input type="hidden" name="validateButton" value="import"/>
    <input type="hidden" name="validateField" value="filename"/>
    <input type="hidden" name="validateInput" value="/importexport/xmlImport.jsp"/>
    <p>File or directory on the server: <html:text property="filename" size="60"/></p>
    <p>Section for articles whose section is not found:
        <html:select property="defaultSection">
            <html:optionsCollection name="drasatia-publication" property="sections" value="id" label="name"/>
        </html:select></p>
    <p><html:checkbox property="forceWait" value="true"/> wait for a parser when all are in use</p>
    <p><html:submit property="submitButton" value="import"/></p>
</html:form>
</body>
</html:html>
