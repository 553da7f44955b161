<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Order of the subsections</title></head>
<body>
<h1>Order of the subsections of section <bean:write name="sectionSequenceForm" property="id"/></h1>
<%@ include file="/common/menu.jspf" %>
<html:form action="/section/sequenceDispatch">
    <html:hidden property="id"/>
    <input type="hidden" name="validateInput" value="sequence"/>
    <input type="hidden" name="validateButton" value="save"/>
    <input type="hidden" name="validateField" value="priority"/>
    <p>A lower priority comes first.</p>
    <table>
    <logic:iterate id="k" name="sectionSequenceForm" property="relatedObjects">
    <bean:define id="sid" name="sectionSequenceForm" property="relatedObject(${k}).id"/>
    <tr><td><logic:iterate id="s" name="drasatia-publication" property="sections" scope="session"><logic:equal name="s" property="id" value="${sid}"><bean:write name="s" property="name"/></logic:equal></logic:iterate></td>
        <td><html:hidden property="relatedObject(${k}).id"/><html:text property="relatedObject(${k}).attribute(priority)" size="4"/></td></tr>
    </logic:iterate>
    </table>
    <p><button type="submit" name="submitButton" value="save">Save</button></p>
</html:form>
<p><html:link action="/section/getSection" paramId="id" paramName="sectionSequenceForm" paramProperty="id">Back to the section</html:link></p>
</body>
</html:html>
