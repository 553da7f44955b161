<%@ include file="/common/taglibs.jspf" %>
<%-- one node of the chooser tree (request attribute "node"), with its subsections when expanded --%>
<bean:define id="me" name="node" scope="request"/>
<bean:define id="open" value="${sectionSearchForm.isExpanded(me.id)}"/>
<li><logic:equal name="open" value="true">
    <button type="submit" name="submitButton" value="action:/section/contractNode.do?_treeNode=${me.id}">-</button></logic:equal>
    <logic:notEqual name="open" value="true"><logic:notEmpty name="me" property="subSections">
    <button type="submit" name="submitButton" value="action:/section/expandNode.do?_treeNode=${me.id}">+</button></logic:notEmpty></logic:notEqual>
    <logic:notEqual name="me" property="id" value="${sectionSearchForm.nonSelectable}">
    <logic:equal name="sectionSearchForm" property="onlyVirtualTarget" value="true"><logic:equal name="me" property="isVirtualSource" value="true">
    <html:checkbox name="sectionSearchForm" property="selectedNode(${me.id})"/></logic:equal></logic:equal>
    <logic:notEqual name="sectionSearchForm" property="onlyVirtualTarget" value="true">
    <html:checkbox name="sectionSearchForm" property="selectedNode(${me.id})"/></logic:notEqual>
    </logic:notEqual>
    <bean:write name="me" property="name"/> (<bean:write name="me" property="id"/>)
<logic:equal name="open" value="true"><ul>
<logic:iterate id="sub" name="me" property="subSections">
    <bean:define id="hidden" value="${sectionSearchForm.isHidden(sub.id)}"/>
    <logic:notEqual name="hidden" value="true"><logic:notEqual name="sub" property="id" value="${sectionSearchForm.hideFromId}">
    <logic:equal name="sectionSearchForm" property="hideVirtualSections" value="true"><logic:notPresent name="sub" property="virtualSource">
        <bean:define id="node" name="sub" toScope="request"/><jsp:include page="/section/node.jsp"/></logic:notPresent></logic:equal>
    <logic:notEqual name="sectionSearchForm" property="hideVirtualSections" value="true">
        <bean:define id="node" name="sub" toScope="request"/><jsp:include page="/section/node.jsp"/></logic:notEqual>
    </logic:notEqual></logic:notEqual>
</logic:iterate></ul></logic:equal></li>
