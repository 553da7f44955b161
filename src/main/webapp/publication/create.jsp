<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>New publication</title></head>
<body>
<h1>New publication</h1>
<%@ include file="/common/menu.jspf" %>
<h2>Resources</h2>
<p>A layout and article or content types are needed; section parameters and content are imported into the
    new publication. <html:errors property="/drasatia/layout"/> <html:errors property="/drasatia/content-type"/></p>
<bean:define id="stageAction" value="/publication/upload"/>
<bean:define id="removeAction" value="/publication/removeResource"/>
<%@ include file="/publication/staged.jspf" %>
<h2>Publication</h2>
<html:form action="/publication/insert">
    <p>Name: <html:text property="name"/> <html:errors property="name"/></p>
    <p>Publisher: <html:select property="publisherName">
        <html:options collection="publishers" property="name" labelProperty="name"/>
    </html:select> <html:errors property="publisherName"/></p>
    <p>Password of its administrator: <html:password property="adminPassword" redisplay="false"/>
        <html:errors property="adminPassword"/></p>
    <p>The password again: <html:password property="adminPasswordConfirm" redisplay="false"/>
        <html:errors property="adminPasswordConfirm"/></p>
    <p><html:submit value="Create"/></p>
</html:form>
</body>
</html:html>
