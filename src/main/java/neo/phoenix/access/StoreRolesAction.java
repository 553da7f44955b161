/*
 * Brings a member's role memberships in line with the values submitted in an admin form. For each
 * role, the code compares the requested state with the member's current membership and adds or
 * removes the member only when the two differ. Global roles apply to a publication's protection
 * domain, and section roles apply to each related section that the current user administers.
 * Tag-admin roles apply to each tag structure's domain, and content-type reader and writer roles
 * apply to each article type's domain. Every change goes through the API's relation updater, while
 * the ACL and type managers are static and shared by all instances.
 */
package neo.phoenix.access;

import com.drasatia.classification.TagStructure;
import com.drasatia.classification.TaggingRegistry;

import java.net.URI;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import neo.nursery.GlobalBus;
import neo.phoenix.base.AuthenticatedAction;
import neo.phoenix.base.RelatedObject;
import neo.phoenix.base.RelatedObjects;
import neo.phoenix.base.RoleUtil;
import neo.util.StringUtil;
import neo.xredsys.acl.ACLManager;
import neo.xredsys.acl.Role;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.Member;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.ProtectionDomain;
import neo.xredsys.api.Publication;
import neo.xredsys.api.RelationUpdater;
import neo.xredsys.api.Section;
import neo.xredsys.api.Type;
import neo.xredsys.content.type.TypeManager;

public abstract class StoreRolesAction extends AuthenticatedAction {

	//
	// Constants -------------------------------------------------------------+
	//

	private static ACLManager mManager = (ACLManager)GlobalBus.lookupSafe( "/neo/io/managers/ACLManager" );

	/**
	 * Looked up once when the class loads. It gives the protection domain that holds a
	 * publication's content-type roles and the per-publication article types used by
	 * storeContentTypeRoles.
	 */
	private static TypeManager mTypeManager = (TypeManager)GlobalBus.lookupSafe( "/neo/io/managers/TypeManager" );
	
	//
	// Protected methods -----------------------------------------------------+
	//

	protected void assignGlobalRoles( RoleForm pForm, Member pMember, int pubId ) throws Exception {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Checks global roles for member " + pMember.getName());			
		}

		Publication publication = getAPI().getObjectLoader().getPublicationById( pubId );
		RoleUtil lUtil = RoleUtil.getInstance();
		// The map's keys are role names and its values are the object type each role belongs to.
		// Removing subscriber and tagadmin keeps them out of the loop; tagadmin is handled per tag
		// structure by storeTagStrucureRoles.
		Map lRoles = lUtil.getAllRoles();
		lRoles.remove("subscriber");
		lRoles.remove("tagadmin");
	
		for (Iterator lIt = lRoles.keySet().iterator(); lIt.hasNext();) {
			String lRole = (String)lIt.next();
			String lType = (String)lRoles.get( lRole );
			boolean lValue = pForm.isGlobalRoleSet( lRole );
			int objectType = lUtil.getObjectType( lType );
			
			// Content-type roles are toggled on the type manager's domain for the publication, not
			// on the publication's own domain. The continue skips the object-type check and the
			// publication-level lookup below.
			if ( "contenttype".equals( lType ) ) {
				addOrRemoveRole(pMember, mTypeManager.getProtectionDomainFor( publication ), lRole, lValue );
				continue;
			}
			// Roles whose type RoleUtil maps to object type 11 are not applied to the publication;
			// only a debug line records them.
			if (objectType == 11) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(lType + " is not a IOObject role. Skipping it");
				}
				continue;
			}
			
			boolean lHasRole = getAPI().getObjectLoader().hasRole( pMember , publication, lRole );
			
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("  role name:" + lRole + " value:" + lValue +	" hasRole:" + lHasRole);
			}
				
			// The Role object is needed only by the add and remove calls, which take a Role here
			// rather than a role name.
			Role lrole = mManager.getRole( lRole, lType );
			// There are four cases. Requested and already held does nothing, and requested but not
			// held adds the role. Not requested but held removes it, and neither requested nor
			// held does nothing. Updates happen only when the form and the stored state disagree.
			if (lValue) {
				if (!lHasRole) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("  adds member to role:" + lRole);
					}
					getAPI().getRelationUpdater().addMemberToProtectionDomain( pMember ,publication.getProtectionDomain(), lrole);
				}
			} else {
				if (lHasRole){
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("  removes member from role:" + lRole);
					}
					getAPI().getRelationUpdater().removeMemberFromProtectionDomain( pMember, publication.getProtectionDomain(), lrole);					
				}
			}
		}
	}

	/**
	 * Each related object is a section id with one attribute per role of pType. "on" or "yes" in
	 * any letter case grants the role in that section. Any other value, including a missing
	 * attribute, revokes it.
	 */
	protected void addUserRights( Member pMember, RelatedObjects pRelatedObjects, String pType, HttpServletRequest pRequest) throws Exception{	
		
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("adds member rights for person with id "+pMember.getId());
		}
		
		long lStart = System.currentTimeMillis();		
				
		Iterator keys = pRelatedObjects.getKeys().iterator();
		Collection lTypes =  RoleUtil.getInstance().getRolesByType( pType );
		ObjectLoader lLoader = getObjectLoader();
		AccessChecker lChecker = super.getAccessChecker( pRequest );
		// The member's current roles, grouped by protection domain, are fetched once before the
		// loop rather than once per section. Membership is then read from this map.
		Map lRoleMaps = mManager.getRoles( pMember );
		while (keys.hasNext()) {
			RelatedObject lCurrent = pRelatedObjects.getItem((String) keys.next());
			
			// Sections the current user does not administer are skipped without any log line. The
			// id is parsed outside the try block, so a non-numeric id aborts the whole call.
			Section lSection = getSection(lLoader, lChecker, lCurrent);
			if (lSection == null) {
				continue;
			}
			
			for (Iterator it = lTypes.iterator(); it.hasNext();) {
				String lkey = (String) it.next();
				String lValue = lCurrent.getAttribute(lkey);
				try {
					boolean lHasRole =  RoleUtil.hasRole((List)lRoleMaps.get( lSection.getProtectionDomain() ), lkey);
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug( "Authorized member in entry " + lSection + " with role "+ lkey + " returned " + lHasRole);
					}				
					// For example, "YES" grants the role, while "true" or "1" fall into the revoke
					// branch.
					if (lValue != null && (lValue.equalsIgnoreCase("on") || lValue.equalsIgnoreCase("yes")) ){
						if (!lHasRole) {
							if (LOGGER.isDebugEnabled()) {
								LOGGER.debug("Adds member to entry");								
							}

							Role role = mManager.getRole( lkey, "section" );
							getRelationUpdater().addMemberToEntry(pMember, lSection, role);
						}
					} else {
						if (lHasRole) {
							if (LOGGER.isDebugEnabled()) {
								LOGGER.debug("Removed member from entry");
							}
							Role role = mManager.getRole( lkey, "section" );
							getRelationUpdater().removeMemberFromEntry(pMember, lSection, role);
						}
					}
				} catch (Exception ex) {
					LOGGER.warn("Error when setting member rights in entry with id " + lCurrent.getId() + " and role "+ lkey + " on member with id " + pMember.getId());
					LOGGER.error("Details:", ex);				
				}
			}
		}
		long lEnd = System.currentTimeMillis();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("finished adding rights for member " + pMember.getId() + " in " + (lEnd-lStart) + "ms.");
		}
						
	}

	/**
	 * Resolves the related object's id to a section, and returns it only if the current user
	 * administers it.
	 */
	private Section getSection(ObjectLoader pLoader, AccessChecker pChecker,RelatedObject pCurrent) {
		Section lSection = pLoader.getSection(Integer.parseInt(pCurrent.getId()));
		if (pChecker.isUserAdmin(lSection)) {
			return lSection;	
		} 
		// only sections the current user administers are returned

		return null;
	}
	
	private RelationUpdater getRelationUpdater() {
		return getAPI().getRelationUpdater();
	}
	
	private ObjectLoader getObjectLoader() {
		return getAPI().getObjectLoader();
	}
	
	/**
	 * Each key names a tag structure by URI, and its "role" attribute, read as a boolean, decides
	 * whether the member should hold tagadmin in that structure's domain. A malformed URI makes
	 * URI.create throw, which ends the loop.
	 */
	protected void storeTagStrucureRoles( RelatedObjects pTagStructures, Member pMember ) {
		String lRole = "tagadmin";
		TaggingRegistry lRegistry = (TaggingRegistry)GlobalBus.lookupSafe("/com/drasatia/classification/TaggingRegistry");
		for( Iterator lTagStructures = pTagStructures.getKeys().iterator(); lTagStructures.hasNext(); ) {
			RelatedObject lTagStructure = pTagStructures.getItem((String)lTagStructures.next());
			TagStructure lTagStruct =  lRegistry.getTagStructure( URI.create( lTagStructure.getId() ) );
			ProtectionDomain lProtDomain = lRegistry.getProtectionDomainFor( lTagStruct );
			boolean lMember = getObjectLoader().hasRole( pMember, lProtDomain, lRole );

			boolean lAdd = StringUtil.getBoolean( lTagStructure.getAttribute("role") );
			if(lAdd){
				if(!lMember){
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("'" + pMember.getName() + "' does not have the role '" + lRole + "' in domain '" + lProtDomain.getContext() + "'. Will add '" + pMember.getName() + "' to that role\"");
					}
					getRelationUpdater().addMemberToProtectionDomain( pMember, lProtDomain, lRole );	
				}	
			}
			else{
				if(lMember){
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("'" + pMember.getName() + "' has the role '" + lRole + "' in domain '" + lProtDomain.getContext() + "'. Will remove '" + pMember.getName() + "' from that role");
					}
					getRelationUpdater().removeMemberFromProtectionDomain( pMember, lProtDomain, lRole );	
				}		
			}	
		}
	}
	
	/**
	 * The "role" attribute decides the outcome. "read" leaves only the reader role and "write"
	 * leaves only the writer role, and any other value, including null, removes both, so a member
	 * never keeps both roles.
	 */
	protected void storeContentTypeRoles( RelatedObjects pContentTypes, Member pMember, Publication pPublication ) {
		
		for( Iterator lContentTypes = pContentTypes.getKeys().iterator(); lContentTypes.hasNext(); ) {
			RelatedObject lRelatedContentType = pContentTypes.getItem((String)lContentTypes.next());

			// The type is found by id through the global type manager. Its name then selects the
			// publication's own article type, whose protection domain carries the roles.
			Type contentType = IOAPI.getAPI().getTypeManager().getType( Type.ArticleType, Integer.parseInt( lRelatedContentType.getId() ) );
			ProtectionDomain lProtDomain = mTypeManager.getArticleType( pPublication.getId(), contentType.getName() ).getProtectionDomain();
			
			String lRole = lRelatedContentType.getAttribute("role");
			// For example, switching a type from write to read removes the writer role and adds
			// the reader role in the same pass.
			if ("read".equals( lRole )){
				addOrRemoveRole( pMember, lProtDomain, "articleWithContentTypeReader", true );
				addOrRemoveRole( pMember, lProtDomain, "articleWithContentTypeWriter", false );
			}
			else if("write".equals( lRole )){
				addOrRemoveRole( pMember, lProtDomain, "articleWithContentTypeReader", false );
				addOrRemoveRole( pMember, lProtDomain, "articleWithContentTypeWriter", true );				
			}
			else{
				addOrRemoveRole( pMember, lProtDomain, "articleWithContentTypeReader", false );
				addOrRemoveRole( pMember, lProtDomain, "articleWithContentTypeWriter", false );					
			}
		}
	}

	/**
	 * Changes the role only when the current membership differs from pAdd, so calling it again
	 * with the same value does nothing.
	 */
	private void addOrRemoveRole( Member pMember, ProtectionDomain pProtDomain, String pRole, boolean pAdd ) {
		boolean lMember = getObjectLoader().hasRole( pMember, pProtDomain, pRole );
		if(pAdd && !lMember){
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("'" + pMember.getName() + "' does not have the role '" + pRole + "' in domain '" + pProtDomain.getContext() + "'. Will add '" + pMember.getName() + "' to that role\"");
			}
			getRelationUpdater().addMemberToProtectionDomain( pMember, pProtDomain, pRole );	
		}
		else if(!pAdd && lMember){
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("'" + pMember.getName() + "' has the role '" + pRole + "' in domain '" + pProtDomain.getContext() + "'. Will remove '" + pMember.getName() + "' from that role");
			}
			getRelationUpdater().removeMemberFromProtectionDomain( pMember, pProtDomain, pRole );
		}	
	}
}
