package neo.phoenix.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import neo.xredsys.acl.Role;
import neo.xredsys.auth.RoleManager;

/**
 * Builds lazily cached views of the roles known to RoleManager. Each cache lasts for the life of
 * the singleton, so roles added later are not seen.
 */
public class RoleUtil {
	private static RoleUtil mInstance = null;

	public static final String SECTIONROLE = "section";
	public static final String PUBLICATIONROLE = "publication";
	public static final String ROOTROLE = "root";
	public static final String ALL = "all";
	public static final String TOPICEDITOR = "editor";
	public static final String TOPICCONTRIBUTOR = "journalist";

	/**
	 * A RoleMap contains the mapping of the name of each role to the type (section, root, publication)<br>
	 * The form is Map<String,String> Key=RoleName Value=RoleType
	 */
	private volatile HashMap<String, String> allRoles = null;
	private volatile Collection<String> sectionRoles = null;
	private volatile Collection<String> topicRoles = null;
	private Map<String, List<String>> namedRoles = new ConcurrentHashMap<String, List<String>>();

	/**
	 * instance retrieval
	 * 
	 * @return the singleton instance
	 */
	public static RoleUtil getInstance() {
		// The instance is created at most once, inside the class lock.
		if (mInstance == null) {
			synchronized (RoleUtil.class) {
				if (mInstance == null) {
					mInstance = new RoleUtil();
				}
			}
		}
		return mInstance;
	}

	private RoleUtil() {
	}


	/**
	 * Gets the type for all Roles except the generic "all" and "root" roles
	 */
	public Map<String, String> getAllRoles() {
		if (allRoles == null) {
			synchronized (RoleUtil.class) {
				if (allRoles == null) {
					// Filled before it is published, so no caller sees a partial map.
					HashMap<String, String> roles = new HashMap<String, String>();
					// Copied into a new map, so removing the generic roles below does not alter
					// RoleManager's own map.
					roles.putAll(RoleManager.getInstance().getRoles());

					// Exclude the very generic roles
					roles.remove(ALL);
					roles.remove(ROOTROLE);
					allRoles = roles;
				}
			}
		}
		// Returns the cached map itself, so changes made by callers persist for later calls.
		return allRoles;
	}


	/**
	 * Checks if the roles contain a specific role
	 * @param roles the roles to search
	 * @param pRoleName
	 * @return true is role is included, false if not
	 */
	public static boolean hasRole(List<Role> roles, String pRoleName) {
		if (roles !=null) {
			for (Role role : roles) {
				// Names are compared case-sensitively. A null list counts as holding no roles.
				if (role.getName().equals(pRoleName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns all section Roles.
	 */
	public Collection<String> getSectionRoles() {
		// Built from getAllRoles, so "all" and "root" never appear as section roles.
		if (sectionRoles == null) {
			synchronized (RoleUtil.class) {
				if (sectionRoles == null) {
					// Filled before it is published, so no caller sees a partial list.
					Collection<String> roles = new ArrayList<String>();
					Map<String, String> allRoles = getAllRoles();
					for (Iterator i = allRoles.keySet().iterator(); i.hasNext();) {
						String roleName = i.next().toString();
						String roleType = allRoles.get(roleName);
						if((roleType != null) && (roleType.equals(SECTIONROLE))) {
							roles.add(roleName);
						}
					}
					sectionRoles = roles;
				}
			}
		}
		return sectionRoles;
	}

	/**
	 * Returns all roles for named type
	 */
	public Collection<String> getRolesByType(String type) {
		// Results are sorted in descending name order, e.g. "b" before "a", and cached per type in
		// namedRoles. A list is put there only once it is sorted.
		List<String> roles = namedRoles.get(type);
		if (roles == null) {
			synchronized (RoleUtil.class) {
				roles = namedRoles.get(type);
				if (roles == null) {
					roles = new ArrayList<String>();
					Map<String, String> all = getAllRoles();
					for (Iterator<String> i = all.keySet().iterator(); i.hasNext();) {
						String roleName = i.next().toString();
						String roleType = allRoles.get(roleName);
						if((roleType != null) && (roleType.equals(type))) {
							roles.add(roleName);
						}
					}
					sort(roles);
					namedRoles.put(type,roles);
				}
			}
		}
		return roles;
	}
	
	/**
	 * The comparison ignores case. Any type other than section or publication, including root,
	 * maps to 11.
	 */
	public int getObjectType(String roleType) {
		if (roleType.equalsIgnoreCase("section")) return 2;
		if (roleType.equalsIgnoreCase("publication")) return 16;
		return 11;	
	}
	

	/**
	 * returns the configured topic roles
	 * @return the topic role names
	 */
	public Collection<String> getTopicRoles() {
		// A fixed pair, editor then journalist, that does not depend on RoleManager.
		if (topicRoles == null) {
			synchronized (RoleUtil.class) {
				if (topicRoles == null) {
					Collection<String> roles = new ArrayList<String>();
					roles.add(TOPICEDITOR);
					roles.add(TOPICCONTRIBUTOR);
					topicRoles = roles;
				}
			}
		}
		return topicRoles;
	}

	private void sort(List<String> roles) {
		Collections.sort(roles, new StringSorter(false));
	}

	class StringSorter implements Comparator<String> {

		boolean natural;

		public StringSorter(boolean naturalOrder) {
			this.natural = naturalOrder;
		}

		@Override
		public int compare(String o1, String o2) {
			// natural true sorts ascending and false sorts descending.
			if (natural)
				return o1.compareTo(o2);
			else
				return o2.compareTo(o1);
		}
	}
}
