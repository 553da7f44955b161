<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Delete tag structure</title></head>
<body>
<h1>Delete tag structure</h1>
<%@ include file="/common/menu.jspf" %>
<p>Delete the tag structure <bean:write name="name" scope="request"/> with its <bean:write name="count" scope="request"/> tags?</p>
<html:form action="/admin/deleteTagStructure">
    <html:hidden property="identifier"/>
    <input type="hidden" name="confirmed" value="true"/>
    <html:submit value="Delete"/> <input type="submit" name="org.apache.struts.taglib.html.CANCEL" value="Cancel"/>
</html:form>
</body>
</html:html>
