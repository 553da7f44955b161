<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Password changed</title></head>
<body>
<h1>Password changed</h1>
<%@ include file="/common/menu.jspf" %>
<p>Your password has been changed. Use the new one the next time you log on.</p>
</body>
</html:html>
