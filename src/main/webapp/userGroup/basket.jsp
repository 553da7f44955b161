<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Basket</title></head>
<body>
<h1>Basket</h1>
<%@ include file="/common/menu.jspf" %>
<html:form action="/userGroup/finishBasket">
    <html:hidden property="parentWorkItemId"/>
    <ul>
    <logic:iterate id="k" name="userGroupBasketForm" property="relatedObjects">
        <li><html:hidden property="relatedObject(${k}).id"/><html:hidden property="relatedObject(${k}).type"/>
            <html:hidden property="relatedObject(${k}).publicationId"/>
            <logic:notEmpty name="userGroupBasketForm" property="parentWorkItemId">
                <html:checkbox property="added(${k})" value="true"/></logic:notEmpty>
            <logic:equal name="userGroupBasketForm" property="relatedObject(${k}).type" value="14">
                <html:hidden property="relatedObject(${k}).attribute(name)"/>
                User group <bean:write name="userGroupBasketForm" property="relatedObject(${k}).attribute(name)"/>
                <html:link action="/userGroup/removeFromBasket" paramId="name" paramName="userGroupBasketForm" paramProperty="relatedObject(${k}).attribute(name)">remove</html:link>
            </logic:equal>
            <logic:equal name="userGroupBasketForm" property="relatedObject(${k}).type" value="9">
                Person <bean:write name="userGroupBasketForm" property="relatedObject(${k}).id"/></logic:equal></li>
    </logic:iterate>
    </ul>
    <logic:notEmpty name="userGroupBasketForm" property="parentWorkItemId">
        <p><html:submit value="Use the ticked ones"/></p>
    </logic:notEmpty>
</html:form>
<p><html:link action="/userGroup/searchParameters">Search user groups</html:link></p>
</body>
</html:html>
