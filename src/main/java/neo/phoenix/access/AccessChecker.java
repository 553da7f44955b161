/*
 * Answers permission questions for one user from a snapshot of that user's roles, keyed by
 * protection domain. The constructor looks up the ACL manager on the global bus and then builds
 * the snapshot; refresh and updateAccessFromRoot rebuild it. The snapshot gives coarse flags,
 * which are true when a role is held in any domain. It also gives per-section and per-publication
 * checks, which search the role list of that section's or publication's protection domain.
 * isEditable combines these checks by object kind to decide whether the user may change an object.
 */
package neo.phoenix.access;

import gnu.trove.TIntHashSet;

import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import neo.nursery.BusException;
import neo.nursery.GlobalBus;
import neo.xredsys.acl.ACLManager;
import neo.xredsys.acl.Role;
import neo.xredsys.acl.RoleCollection;
import neo.xredsys.api.Article;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOEvent;
import neo.xredsys.api.IOEventFilter;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.Person;
import neo.xredsys.api.ProtectionDomain;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;
import neo.xredsys.api.User;
import neo.xredsys.api.UserGroup;

import org.apache.log4j.Logger;

public class AccessChecker {
	private final Logger LOGGER = Logger.getLogger(getClass());
	public static final String PUBLICATION_ADMIN = "publicationadmin";
	public static final String ADMINISTRATOR = "administrator";
	public static final String JOURNALIST = "journalist";
	public static final String USER_ADMIN = "useradmin";
	public static final String EDITOR = "editor";
	public static final String READER = "reader";
	public static final String FORUM_ADMIN = "forum_admin";

	private User user;
	/**
	 * Roles per protection domain, read from the user at the last initialization; every section
	 * and publication check reads it, so changes to the user's roles are not seen until refresh.
	 */
	private Map<ProtectionDomain, List<Role>> mRolesCache;
	private boolean isJournalist = false;
	private boolean isEditor = false;
	private boolean isReader = false;
	private boolean isSectionAdmin = false;
	private boolean isUserAdmin;
	private boolean isPublicationAdmin = false;

	/**
	 * Union of the role lists of domains whose type is "publication"; hasRole searches only these.
	 */
	private Set<Role> myRoles;

	/**
	 * Publication ids of every protection domain the user has an entry for, even an entry with an
	 * empty role list.
	 */
	private TIntHashSet publicationSectionRoles;

	private final ACLManager aclManager;

	/**
	 * Throws RuntimeException when the ACL manager lookup fails with BusException; the roles
	 * themselves come from the user object.
	 */
	public AccessChecker(User user, Subject subject) {
		super();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Creates accesschecker");
		}
		try {
			aclManager = (ACLManager) GlobalBus.getGlobalBus()
					.lookupSafe("/neo/io/managers/ACLManager");
		} catch (BusException e) {
			LOGGER.error("unable to retrieve ACLManager",e);
			throw new RuntimeException("unable to retrieve ACLManager",e);
		}
		this.user = user;
		initializeRoles();
		initializeEventHandler();
	}

	private void initializeEventHandler() {
	}

	public void refresh() {
		initializeRoles();
	}

	private void initializeRoles() {
		// New collections and cleared flags on every call, so that refresh does not keep the
		// previous snapshot's roles, publication entries or rights.
		myRoles = new HashSet<Role>();
		publicationSectionRoles = new TIntHashSet();
		isJournalist = isEditor = isReader = isSectionAdmin = isUserAdmin = isPublicationAdmin = false;
		IOAPI.getAPI().getObjectLoader();

		mRolesCache = user.getRoles();

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Roles for user \"" + user.getName() + "\": "
					+ mRolesCache);
		}
		for (Map.Entry<ProtectionDomain, List<Role>> entry : mRolesCache.entrySet()) {
			List<Role> userRoles = entry.getValue();
			ProtectionDomain protectionDomain = entry.getKey();

			RoleCollection userRoleCollection = new RoleCollection(userRoles);
			checkSectionRights(userRoleCollection);
			// Only non-empty publication-type domains feed myRoles, while the coarse flags above
			// are set from every domain.
			if (protectionDomain.getType().equals("publication")
					&& !userRoles.isEmpty()) {
				myRoles.addAll(userRoles);
			}

			// Added even for an empty role list, so hasSectionRole(Publication) reports any entry
			// for the publication at all.
			publicationSectionRoles.add(protectionDomain.getPublicationId());
			if (userRoleCollection.contains(PUBLICATION_ADMIN)) {
				isPublicationAdmin = true;
			}
		}
	}

	/**
	 * Checks the given roles and sets the various flags like journalist,
	 * editor etc.
	 */
	private void checkSectionRights(RoleCollection roles) {
		if (roles != null && !roles.isEmpty()) {

			if (roles.contains(AccessChecker.JOURNALIST)) {
				this.isJournalist = true;
			}
			// The editor role also sets the journalist flag, so isJournalist() is true for every
			// editor.
			if (roles.contains(AccessChecker.EDITOR)) {
				this.isJournalist = true;
				this.isEditor = true;
			}
			if (roles.contains(USER_ADMIN)) {
				isUserAdmin = true;
			}
			if (roles.contains(AccessChecker.READER)) {
				isReader = true;
			}
			if (roles.contains(AccessChecker.ADMINISTRATOR)) {
				isSectionAdmin = true;
			}
		}
	}

	/**
	 * A role held in the owner publication's domain counts for every section of that publication;
	 * otherwise the section's own domain must list it.
	 */
	public boolean hasSectionRole(Section sec, String role) {
		if (sec == null) {
			return false;
		}
		return hasGlobalRole(sec.getOwnerPublicationId(), role)
				|| containsRole(mRolesCache.get(sec.getProtectionDomain()), role);
	}

	/**
	 * Exact, case-sensitive name match; a null list, meaning the user has no entry for that
	 * domain, yields false.
	 */
	private boolean containsRole(List<Role> pRoles, String pRoleName) {
		if (pRoles == null)
			return false;
		for (Role role : pRoles) {
			if (role.getName().equals(pRoleName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads the publication by id on every call and searches the role list of its protection
	 * domain.
	 */
	public boolean hasGlobalRole(int pPublicationId, String pRole) {
		Publication pub = IOAPI.getAPI().getObjectLoader().getPublication(
				pPublicationId);
		return containsRole(mRolesCache.get(pub.getProtectionDomain()),
				pRole);
	}

	public boolean hasRole(String role) {
		return containsRole(new ArrayList<Role>(myRoles), role);
	}

	public boolean isAdministrator(Section sec) {
		return hasSectionRole(sec, ADMINISTRATOR);
	}

	public boolean isEditor(Section sec) {
		return hasSectionRole(sec, EDITOR);
	}

	public boolean hasSectionRole(Publication pub) {
		return publicationSectionRoles.contains(pub.getId());
	}

	/**
	 * Editors count as journalists, and isReader in turn accepts journalists, so reader includes
	 * journalist, which includes editor.
	 */
	public boolean isJournalist(Section sec) {
		if (isEditor(sec))
			return true;
		return hasSectionRole(sec, JOURNALIST);
	}

	public boolean isUserAdmin(Section sec) {
		return hasSectionRole(sec, USER_ADMIN);
	}

	public boolean isReader(Section sec) {
		if (isJournalist(sec))
			return true;
		return hasSectionRole(sec, READER);
	}

	/**
	 * Any entry for the section's domain makes it visible, even one with no roles.
	 */
	public boolean isVisible(Section sec) {
		if (isGlobalPublicationAdmin(sec.getOwnerPublicationId()))
			return true;

		if (mRolesCache.containsKey(sec.getProtectionDomain())) {
			return true;
		}
		return false;
	}

	public boolean isJournalist() {
		return isJournalist;
	}

	public boolean isReader() {
		return isReader;
	}

	public boolean isEditor() {
		return isEditor;
	}

	public boolean isSectionAdministrator() {
		return isSectionAdmin;
	}

	public boolean isUserAdmin() {
		return isUserAdmin;
	}

	public boolean isPublicationAdmin() {
		return isPublicationAdmin;
	}

	public boolean isGlobalPublicationAdmin(int pPublicationId) {
		return hasGlobalRole(pPublicationId, PUBLICATION_ADMIN);
	}

	public boolean isGlobalJournalist(int pPublicationId) {
		return hasGlobalRole(pPublicationId, JOURNALIST);
	}

	public boolean isPublicationAdmin(Publication pPublication) {
		return hasGlobalRole(pPublication.getId(), PUBLICATION_ADMIN);
	}

	public boolean isUserAdmin(Publication pPublication) {
		return hasGlobalRole(pPublication.getId(), USER_ADMIN);
	}

	public boolean isEditor(Publication pPublication) {
		return hasGlobalRole(pPublication.getId(), EDITOR);
	}

	public boolean isJournalist(Publication pPublication) {
		return hasGlobalRole(pPublication.getId(), JOURNALIST);
	}

	public boolean isAdministrator(Publication pPublication) {
		return hasGlobalRole(pPublication.getId(), ADMINISTRATOR);
	}

	/**
	 * Accepts only events whose type is 1 and whose object key has object type 2.
	 */
	class CreatedEventFilter implements IOEventFilter {
		public boolean acceptEvent(IOEvent event) throws Exception {
			if (event.getType() == 1
					&& event.getObjectKey().getObjectType() == 2) {
				return true;
			}
			return false;
		}
	}

	public boolean canEdit(IOObject object) {
		return isEditable(object);
	}

	/**
	 * Example: an article in state "Published" or "approved" (any case) needs the editor role in
	 * its home section, while any other state needs journalist, which editors also pass. A Person
	 * who is a user needs publication admin in the checking user's own owner publication; other
	 * persons need only the coarse journalist flag. An AccessControlException and any other object
	 * type give false.
	 */
	public boolean isEditable(IOObject object) {
		try {
			if (object instanceof Article) {
				Article art = (Article) object;
				boolean isPublished = false;
				if (art.getState().getName().equalsIgnoreCase("published")
						|| art.getState().getName().equalsIgnoreCase("approved"))
					isPublished = true;
				if (!isPublished) {
					if (isJournalist(art.getHomeSection())) {
						return true;
					}
				}
				if (isPublished) {
					if (isEditor(art.getHomeSection())) {
						return true;
					}
				}
				return false;
			} else if (object instanceof Section) {
				Section ref = (Section) object;
				return isEditor(ref);
			} else if (object instanceof Person) {
				Person ref = (Person) object;

				if (ref.isUser())
					return isGlobalPublicationAdmin(this.user
							.getOwnerPublicationId());
				else
					return isJournalist();
			} else if (object instanceof UserGroup) {
				UserGroup ref = (UserGroup) object;
				return isGlobalPublicationAdmin(ref.getOwnerPublicationId());
			}
		} catch (AccessControlException e) {
			return false;
		}
		return false;
	}

	/**
	 * The section is only checked for null; the whole snapshot is rebuilt, not just the part for
	 * that section.
	 */
	public void updateAccessFromRoot(Section sec) {
		if (sec != null) {
			refresh();
		}
	}

	/**
	 * True for anyone allowed group search, and also for holders of the coarse journalist or
	 * editor flag.
	 */
	public boolean canDoPersonSearch() {
		if (!canDoGroupSearch() && !isJournalist && !isEditor)
			return false;
		return true;
	}

	/**
	 * Needs the coarse publication admin or user admin flag.
	 */
	public boolean canDoGroupSearch() {
		if (!isPublicationAdmin && !isUserAdmin)
			return false;
		return true;
	}

	/**
	 * Any coarse reader, journalist or editor flag allows article search.
	 */
	public boolean canDoArticleSearch() {
		if (isReader || isJournalist || isEditor)
			return true;
		return false;
	}

}
