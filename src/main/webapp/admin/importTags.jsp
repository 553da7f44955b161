<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Import tags</title></head>
<body>
<h1>Import tags into <bean:write name="adminImportTagsForm" property="identifier"/></h1>
<%@ include file="/common/menu.jspf" %>
<p>The file: UTF-8 text, one tag path a line (Parent/Child).</p>
<html:form action="/admin/importTags" method="post" enctype="multipart/form-data">
    <html:hidden property="identifier"/>
    <input type="hidden" name="import" value="true"/>
    <p>File: <html:file property="file"/></p>
    <p><html:submit value="Import"/> <input type="submit" name="org.apache.struts.taglib.html.CANCEL" value="Cancel"/></p>
</html:form>
</body>
</html:html>
