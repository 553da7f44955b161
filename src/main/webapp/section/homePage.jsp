<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Home-page sections</title></head>
<body>
<h1>Home-page sections</h1>
<%@ include file="/common/menu.jspf" %>
<p>The home-page sections of this publication:</p>
<ul><logic:iterate id="sid" name="home-page-section-list-${sessionScope['drasatia-publication'].id}" scope="session">
    <li><html:link action="/section/getSection" paramId="id" paramName="sid">Section <bean:write name="sid"/></html:link></li>
</logic:iterate></ul>
<p><html:link action="/section/searchParameters">Choose them again</html:link></p>
</body>
</html:html>
