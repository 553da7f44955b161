<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Members stored</title></head>
<body>
<h1>Members stored</h1>
<%@ include file="/common/menu.jspf" %>
<p>The members of section <bean:write name="sectionMembersForm" property="name"/> are stored.</p>
<p><html:link action="/section/getMembers" paramId="id" paramName="sectionMembersForm" paramProperty="id">Show the members</html:link>
    | <html:link action="/section/getSection" paramId="id" paramName="sectionMembersForm" paramProperty="id">Back to the section</html:link></p>
</body>
</html:html>
