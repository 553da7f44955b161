<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Basket</title></head>
<body>
<h1>Basket</h1>
<%@ include file="/common/menu.jspf" %>
<html:form action="/person/finishBasket">
    <html:hidden property="parentWorkItemId"/>
    <logic:empty name="personBasketForm" property="relatedObjects"><p>Nothing of this kind is in the basket.</p></logic:empty>
    <ul>
    <logic:iterate id="key" name="personBasketForm" property="relatedObjects">
        <li><html:hidden property="relatedObject(${key}).id"/><html:hidden property="relatedObject(${key}).type"/>
            <html:hidden property="relatedObject(${key}).publicationId"/>
            <logic:notEmpty name="personBasketForm" property="parentWorkItemId">
                <html:checkbox property="added(${key})" value="true"/></logic:notEmpty>
            <logic:equal name="personBasketForm" property="relatedObject(${key}).type" value="14">
                <html:hidden property="relatedObject(${key}).attribute(name)"/>
                User group <bean:write name="personBasketForm" property="relatedObject(${key}).attribute(name)"/>
            </logic:equal>
            <logic:equal name="personBasketForm" property="relatedObject(${key}).type" value="9">
                Person <bean:write name="personBasketForm" property="relatedObject(${key}).id"/>
                <a href="<html:rewrite page="/person/view.do"/>?readOnly=true&amp;id=<bean:write name="personBasketForm" property="relatedObject(${key}).id"/>">view</a>
                <a href="<html:rewrite page="/person/removeFromBasket.do"/>?id=<bean:write name="personBasketForm" property="relatedObject(${key}).id"/>">remove from the basket</a>
            </logic:equal>
            (publication <bean:write name="personBasketForm" property="relatedObject(${key}).publicationId"/>)</li>
    </logic:iterate>
    </ul>
    <logic:notEmpty name="personBasketForm" property="parentWorkItemId">
        <p><html:submit value="Add the selected ones"/></p>
    </logic:notEmpty>
</html:form>
<p><html:link action="/person/searchParameters">Search persons</html:link></p>
</body>
</html:html>
