<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Preferences</title></head>
<body>
<h1>Preferences</h1>
<%@ include file="/common/menu.jspf" %>

<h2>Language</h2>
<p>Current language:
    <logic:present name="org.apache.struts.action.LOCALE" scope="session"><bean:write name="org.apache.struts.action.LOCALE" scope="session"/></logic:present>
    <logic:present name="language" scope="session">(kept: <bean:write name="language" scope="session"/>)</logic:present></p>
<html:form action="/setLanguage">
    <p>Language (for example en_GB, nb_NO): <html:text property="locale"/>
        <html:checkbox property="persistent" value="true"/> keep it
        <html:submit value="Set language"/></p>
</html:form>

<h2>Expanded sections in the section tree</h2>
<p>Now:
    <logic:present name="drasatia-section-expandedNodes" scope="session">
        <logic:iterate id="node" name="drasatia-section-expandedNodes" scope="session"><bean:write name="node"/> </logic:iterate>
    </logic:present></p>
<html:form action="/setSettings">
    <input type="hidden" name="key" value="drasatia-section-expandedNodes"/>
    <p>Section ids: <input type="text" name="value"/> <input type="text" name="value"/> <input type="text" name="value"/>
        <html:submit value="Store"/></p>
</html:form>
<p><html:link action="/clearSessionAttribute?attribute=drasatia-section-expandedNodes">Forget them</html:link></p>

<h2>First result of the person search</h2>
<p>Now: <logic:present name="drasatia-personSearch-currentPage" scope="session"><bean:write name="drasatia-personSearch-currentPage" scope="session"/></logic:present></p>
<form action="<html:rewrite action="/setSessionAttribute"/>" method="post">
    <input type="hidden" name="attribute" value="drasatia-personSearch-currentPage"/>
    <p>Start at result number: <input type="text" name="value"/> <input type="submit" value="Store"/></p>
</form>
<p><html:link action="/clearSessionAttribute?attribute=drasatia-personSearch-currentPage">Start at the first result</html:link></p>
</body>
</html:html>
