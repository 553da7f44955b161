<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Basket and work items</title></head>
<body>
<h1>Basket and work items</h1>
<%@ include file="/common/menu.jspf" %>
<h2>The basket</h2>
<logic:empty name="basketSearchForm" property="relatedObjects"><p>The basket is empty.</p></logic:empty>
<logic:notEmpty name="basketSearchForm" property="relatedObjects">
<html:form action="/basket/removeTicked">
    <table>
    <logic:iterate id="k" name="basketSearchForm" property="relatedObjects">
        <bean:define id="row" name="basketSearchForm" property="relatedObject(${k})"/>
        <tr><td><html:checkbox property="relatedObject(${k}).attribute(selected)" value="on"/>
                <html:hidden property="relatedObject(${k}).id"/><html:hidden property="relatedObject(${k}).type"/>
                <html:hidden property="relatedObject(${k}).publicationId"/></td>
            <td><logic:equal name="row" property="type" value="1">Article <bean:write name="row" property="id"/></logic:equal>
                <logic:equal name="row" property="type" value="9">Person <bean:write name="row" property="id"/>
                    <a href="<html:rewrite page="/person/view.do"/>?readOnly=true&amp;id=${row.id}">view</a></logic:equal>
                <logic:equal name="row" property="type" value="14">
                    <html:hidden property="relatedObject(${k}).attribute(name)"/>
                    User group <bean:write name="row" property="attribute(name)"/></logic:equal></td>
            <td>publication <bean:write name="row" property="publicationId"/></td>
            <td><a href="<html:rewrite page="/basket/remove.do"/>?objectType=${row.type}&amp;objectId=${row.id}&amp;pubId=${row.publicationId}">remove from the basket</a>
                <logic:equal name="drasatia-access" property="userAdmin" value="true"><logic:notEqual name="row" property="type" value="1">
                    <a href="<html:rewrite page="/basket/deleteObject.do"/>?objectType=${row.type}&amp;id=${row.id}&amp;objectId=${row.id}&amp;pubId=${row.publicationId}">delete</a>
                </logic:notEqual></logic:equal></td></tr>
    </logic:iterate>
    </table>
    <p><html:submit value="Leave the ticked ones out of this list"/></p>
</html:form>
<p><html:link action="/basket/clear?name=default">Empty the basket</html:link></p>
</logic:notEmpty>
<p>Add to the basket from the <html:link action="/person/searchParameters">person search</html:link>
    or the <html:link action="/userGroup/searchParameters">user group search</html:link>.</p>
<%@ include file="/basket/workItems.jspf" %>
</body>
</html:html>
