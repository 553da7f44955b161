<%@ include file="/common/taglibs.jspf" %>
<logic:redirect page="/logon/logon.jsp"/>
