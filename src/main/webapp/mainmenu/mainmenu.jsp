<%@ include file="/common/taglibs.jspf" %>
<html:html>
<head><title>Main menu</title></head>
<body>
<h1>Main menu</h1>
<p>Logged on as <bean:write name="drasatia-user" property="name"/>
    (<bean:write name="drasatia-user" property="userName"/>),
    publication <bean:write name="drasatia-publication" property="name"/>.</p>
<p>Access:
    <logic:equal name="drasatia-access" property="publicationAdmin" value="true">publication admin</logic:equal>
    <logic:equal name="drasatia-access" property="userAdmin" value="true">user admin</logic:equal>
    <logic:equal name="drasatia-access" property="sectionAdministrator" value="true">section administrator</logic:equal>
    <logic:equal name="drasatia-access" property="editor" value="true">editor</logic:equal>
    <logic:equal name="drasatia-access" property="journalist" value="true">journalist</logic:equal>
    <logic:equal name="drasatia-access" property="reader" value="true">reader</logic:equal>
</p>
<logic:present name="latestArticles" scope="session">
<p>Your latest articles:
    <logic:iterate id="articleId" name="latestArticles" scope="session"><bean:write name="articleId"/> </logic:iterate></p>
</logic:present>
<%@ include file="/common/menu.jspf" %>

<h2>Persons and users</h2>
<ul>
    <li><html:link action="/person/searchParameters">Search persons</html:link></li>
    <li><html:link action="/user/newUser">New person or user</html:link></li>
    <li><html:link action="/person/showChangePassword">Change my password</html:link></li>
    <li><html:link action="/userGroup/searchParameters">Search user groups</html:link></li>
    <li><html:link action="/userGroup/showNew">New user group</html:link></li>
    <li><html:link action="/publication/showCreateOrSelectUser">Users and their publication roles</html:link></li>
</ul>
<h2>Sections</h2>
<ul>
    <li><html:link action="/section/getSection" paramId="id" paramName="drasatia-publication" paramProperty="rootSection.id">Sections of this publication</html:link></li>
</ul>
<h2>Publications</h2>
<ul>
    <li><html:link action="/publication/showCreate">New publication</html:link></li>
    <li><html:link action="/publication/showPublications">Publications: resources, delete, field indexer</html:link></li>
    <li><html:link action="/publication/populate">This publication: layouts</html:link></li>
    <li><html:link action="/publication/showFriendly">Friendly publications</html:link></li>
</ul>
<h2>Import and export</h2>
<ul>
    <li><html:link action="/publication/showXmlImport">XML import</html:link></li>
    <li><html:link action="/publication/export">XML export</html:link></li>
    <li><html:link action="/publication/resolveAllRelations">Resolve relations</html:link></li>
</ul>
<h2>Caches</h2>
<ul>
    <li><html:link action="/publication/clearAllCaches">Clear all caches</html:link></li>
    <li><html:link action="/publication/cacheInvalidation">Cache invalidation</html:link></li>
</ul>
<h2>Profiles</h2>
<ul>
    <li><html:link action="/profile/searchParameters">Search profiles</html:link></li>
</ul>
<h2>Administration</h2>
<ul>
    <li><html:link action="/admin/services">Services</html:link></li>
    <li><html:link action="/admin/tagStructures">Tag structures</html:link></li>
    <li><html:link action="/basket/show">Basket and work items</html:link></li>
    <li><html:link action="/forward?forward=preferences">Preferences</html:link></li>
</ul>
<%@ include file="/basket/workItems.jspf" %>
</body>
</html:html>
