<%@ include file="/common/taglibs.jspf" %>
<bean:parameter id="sid" name="id" value=""/>
<html:html>
<head><title>Delete articles</title></head>
<body>
<h1>Delete the articles of section <bean:write name="sid"/></h1>
<%@ include file="/common/menu.jspf" %>
<logic:iterate id="me" name="drasatia-publication" property="sections" scope="session">
<logic:equal name="me" property="id" value="${sid}"><%@ include file="/section/articles.jspf" %></logic:equal>
</logic:iterate>
<form action="<html:rewrite action="/section/deleteArticles"/>" method="post">
    <input type="hidden" name="id" value="<bean:write name="sid"/>"/>
    <input type="hidden" name="confirm" value="true"/>
    <p><input type="checkbox" name="articles" value="true" checked="checked"/> the articles whose home section it is
        <input type="checkbox" name="shortcuts" value="true"/> the shortcuts placed in it
        <input type="checkbox" name="recursive" value="true"/> in the subsections too</p>
    <p>Delete them? <button type="submit">Delete</button></p>
</form>
</body>
</html:html>
