<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Resolve relations</title></head>
<body>
<h1>Resolve relations</h1>
<%@ include file="/common/menu.jspf" %>
<p>Tries again to set every relation that an import could not set, because the section it names was not there yet.</p>
<html:form action="/publication/resolveAllRelations">
    <p><html:submit property="confirm" value="Resolve all relations"/> <html:submit property="cancel" value="Cancel"/></p>
</html:form>
</body>
</html:html>
