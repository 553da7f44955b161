<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>XML export</title></head>
<body>
<h1>XML export</h1>
<%@ include file="/common/menu.jspf" %>
<p>Writes the sections, articles and pools of a publication as files of the engine's export format into a
    directory on the server. This publication, <bean:write name="drasatia-publication" property="name"/>, has the
    id <bean:write name="drasatia-publication" property="id"/>.</p>
<html:form action="/publication/runExport">
    <input type="hidden" name="confirmed" value=""/>
    <p>Publication id: <html:text property="publicationId"/></p>
    <p>Target directory (absolute path): <html:text property="directoryName" size="60"/></p>
    <p>Export <html:checkbox property="sections"/> sections <html:checkbox property="articles"/> articles
        <html:checkbox property="pools"/> pools (lists, inboxes, index pages)</p>
    <p>Sections (ids or unique names, comma separated; empty: all): <html:text property="sectionIds"/>
        <html:checkbox property="includeChilds"/> with their subsections</p>
    <p>Content types of the articles (ids or names, comma separated; empty: all): <html:text property="contentTypes"/>
        <html:checkbox property="includeStagedContent"/> staged articles as they are, not as last published</p>
    <p>Articles changed from <html:text property="fromDate" size="10"/> <html:text property="fromTime" size="5"/>
        to <html:text property="toDate" size="10"/> <html:text property="toTime" size="5"/> (yyyy-MM-dd HH:mm)</p>
    <p><html:checkbox property="groupBy"/> a file for each kind of object; at most
        <html:text property="maxNumberOfObjects" size="6"/> objects in a file (0: no limit)</p>
    <p><html:submit value="Export"/></p>
</html:form>
</body>
</html:html>
