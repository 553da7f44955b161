// Stand-in for the content engine's API: the engine's in-memory store behind IOAPI.getAPI().
package neo.xredsys.store;

import java.security.AccessController;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.security.auth.Subject;

import neo.xredsys.acl.Role;
import neo.xredsys.api.IllegalOperationException;
import neo.xredsys.api.Member;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.ProtectionDomain;
import neo.xredsys.api.UserGroup;
import neo.xredsys.auth.ECEPrincipal;

import org.apache.log4j.Logger;

/**
 * All objects are records keyed by object type and id. Loaded objects are live views on their
 * record; a lock gives a transaction holding a draft that update() writes back.
 */
public final class Store {
    public static final int ARTICLE = 1;
    public static final int SECTION = 2;
    public static final int PERSON = 9;
    public static final int USER_GROUP = 14;
    public static final int PUBLICATION = 16;
    public static final int POOL = 23;
    public static final int LAYOUT = 101;
    public static final int TYPE = 102;
    public static final int AGREEMENT = 103;
    public static final int PUBLISHER = 104;

    private static final Logger LOGGER = Logger.getLogger(Store.class);
    private static Store sInstance;

    private final Map<Integer, Map<Integer, Rec>> mObjects = new HashMap<Integer, Map<Integer, Rec>>();
    private final Map<ProtectionDomain, Map<String, Set<String>>> mAcl =
        new HashMap<ProtectionDomain, Map<String, Set<String>>>();
    private final Map<String, Obj> mLocks = new HashMap<String, Obj>();
    private final Map<String, String> mRoleTypes = new TreeMap<String, String>();
    private final PersonIndex mIndex = new PersonIndex();
    private int mNextId = 1;

    public static synchronized Store get() {
        if (sInstance == null) {
            Store store = new Store();
            new Seed(store).load("/engine-seed.xml");
            sInstance = store;
            store.mIndex.reindexAll(store);
        }
        return sInstance;
    }

    // records ---------------------------------------------------------------

    private Map<Integer, Rec> table(int pType) {
        Map<Integer, Rec> table = mObjects.get(pType);
        if (table == null) {
            table = new TreeMap<Integer, Rec>();
            mObjects.put(pType, table);
        }
        return table;
    }

    public synchronized Rec rec(int pType, int pId) {
        return table(pType).get(pId);
    }

    public synchronized Rec require(int pType, int pId) {
        Rec rec = rec(pType, pId);
        if (rec == null) {
            throw new NoSuchObjectException("No object of type " + pType + " with id " + pId);
        }
        return rec;
    }

    public synchronized List<Rec> find(int pType, Predicate<Rec> pFilter) {
        List<Rec> result = new ArrayList<Rec>();
        for (Rec rec : table(pType).values()) {
            if (pFilter.test(rec)) {
                result.add(rec);
            }
        }
        return result;
    }

    public synchronized Rec first(int pType, Predicate<Rec> pFilter) {
        List<Rec> found = find(pType, pFilter);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized int nextId() {
        return mNextId++;
    }

    public synchronized Rec insert(int pType, Rec pRec) {
        if (!pRec.containsKey("id")) {
            pRec.put("id", nextId());
        }
        table(pType).put(pRec.i("id"), pRec);
        return pRec;
    }

    synchronized void write(int pType, Rec pRec) {
        table(pType).put(pRec.i("id"), pRec.copy());
        if (pType == PERSON) {
            mIndex.index(this, pRec);
        }
    }

    /** Deletes an object without a lock, with what refers to it. */
    public synchronized void delete(int pType, int pId) {
        if (rec(pType, pId) == null) {
            return;
        }
        if (pType < LAYOUT) {
            try {
                view(pType, pId).onDelete();
            }
            catch (IllegalOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        remove(pType, pId);
    }

    synchronized void remove(int pType, int pId) {
        table(pType).remove(pId);
        mLocks.remove(pType + ":" + pId);
        if (pType == PERSON || pType == USER_GROUP) {
            String member = pType + ":" + pId;
            for (Map<String, Set<String>> entries : mAcl.values()) {
                entries.remove(member);
            }
        }
        if (pType == PERSON) {
            mIndex.remove(pId);
        }
    }

    public Obj view(int pType, int pId) {
        return create(pType, pId, require(pType, pId).b("virtual"));
    }

    /** A new object of that type, not stored before its transaction's create(). */
    public Obj fresh(int pType) {
        return create(pType, -1, false).fresh();
    }

    private Obj create(int pType, int pId, boolean pVirtual) {
        switch (pType) {
            case PERSON:
                return new PersonObj(this, pId);
            case USER_GROUP:
                return new GroupObj(this, pId);
            case SECTION:
                return pVirtual ? new VirtualSectionObj(this, pId) : new SectionObj(this, pId);
            case ARTICLE:
                return new ArticleObj(this, pId);
            case PUBLICATION:
                return new PublicationObj(this, pId);
            case POOL:
                return new PoolObj(this, pId);
            case AGREEMENT:
                return new AgreementObj(this, pId);
            default:
                throw new NoSuchObjectException("Objects of type " + pType + " cannot be loaded");
        }
    }

    public List views(int pType, Collection<Rec> pRecs) {
        List result = new ArrayList();
        for (Rec rec : pRecs) {
            result.add(view(pType, rec.i("id")));
        }
        return result;
    }

    // locks -----------------------------------------------------------------

    synchronized Obj lock(Obj pView) throws IllegalOperationException {
        String key = pView.getObjectType() + ":" + pView.getId();
        Obj holder = mLocks.get(key);
        if (holder != null) {
            throw new IllegalOperationException("Object " + key + " is locked by " + holder.mLockedBy);
        }
        Obj tx = view(pView.getObjectType(), pView.getId());
        tx.begin(require(pView.getObjectType(), pView.getId()).copy(), currentUserName());
        mLocks.put(key, tx);
        return tx;
    }

    synchronized void register(Obj pTx) {
        mLocks.put(pTx.getObjectType() + ":" + pTx.getId(), pTx);
    }

    synchronized boolean isActive(Obj pTx) {
        return mLocks.get(pTx.getObjectType() + ":" + pTx.getId()) == pTx;
    }

    public synchronized Obj lockHolder(int pType, int pId) {
        return mLocks.get(pType + ":" + pId);
    }

    synchronized void unlock(Obj pTx) throws IllegalOperationException {
        String key = pTx.getObjectType() + ":" + pTx.getId();
        if (mLocks.get(key) != pTx) {
            throw new IllegalOperationException("Object " + key + " is not locked by this transaction");
        }
        mLocks.remove(key);
    }

    public synchronized String lockedBy(int pType, int pId) {
        Obj holder = mLocks.get(pType + ":" + pId);
        return holder == null ? null : holder.mLockedBy;
    }

    public synchronized void breakLock(int pType, int pId) {
        mLocks.remove(pType + ":" + pId);
    }

    /** The user name of the logged-on user the current request runs as. */
    public static String currentUserName() {
        Subject subject = Subject.getSubject(AccessController.getContext());
        if (subject != null) {
            for (ECEPrincipal principal : subject.getPrincipals(ECEPrincipal.class)) {
                return principal.getUser().getUserName();
            }
        }
        return "system";
    }

    // roles -----------------------------------------------------------------

    public synchronized void defineRole(String pName, String pType) {
        mRoleTypes.put(pName, pType);
    }

    public synchronized Map<String, String> roleTypes() {
        return new TreeMap<String, String>(mRoleTypes);
    }

    public static String memberKey(Member pMember) {
        return (pMember instanceof UserGroup ? USER_GROUP : PERSON) + ":" + pMember.getId();
    }

    public synchronized boolean hasRole(ProtectionDomain pDomain, String pMember, String pRole) {
        Map<String, Set<String>> entries = mAcl.get(pDomain);
        return entries != null && entries.containsKey(pMember) && entries.get(pMember).contains(pRole);
    }

    public synchronized void grant(ProtectionDomain pDomain, String pMember, String pRole) {
        Map<String, Set<String>> entries = mAcl.get(pDomain);
        if (entries == null) {
            entries = new TreeMap<String, Set<String>>();
            mAcl.put(pDomain, entries);
        }
        if (!entries.containsKey(pMember)) {
            entries.put(pMember, new LinkedHashSet<String>());
        }
        entries.get(pMember).add(pRole);
    }

    public synchronized void revoke(ProtectionDomain pDomain, String pMember, String pRole) {
        Map<String, Set<String>> entries = mAcl.get(pDomain);
        if (entries != null && entries.containsKey(pMember)) {
            entries.get(pMember).remove(pRole);
            if (entries.get(pMember).isEmpty()) {
                entries.remove(pMember);
            }
        }
    }

    /** The roles the given members hold, per protection domain. */
    public synchronized Map<ProtectionDomain, List<Role>> rolesOf(Collection<String> pMembers) {
        Map<ProtectionDomain, List<Role>> result = new HashMap<ProtectionDomain, List<Role>>();
        for (Map.Entry<ProtectionDomain, Map<String, Set<String>>> domain : mAcl.entrySet()) {
            Set<String> names = new LinkedHashSet<String>();
            for (String member : pMembers) {
                Set<String> held = domain.getValue().get(member);
                if (held != null) {
                    names.addAll(held);
                }
            }
            if (!names.isEmpty()) {
                List<Role> roles = new ArrayList<Role>();
                for (String name : names) {
                    roles.add(new Role(name, mRoleTypes.get(name)));
                }
                result.put(domain.getKey(), roles);
            }
        }
        return result;
    }

    /** Member key and role of each entry of a protection domain. */
    public synchronized List<String[]> entries(ProtectionDomain pDomain) {
        List<String[]> result = new ArrayList<String[]>();
        Map<String, Set<String>> entries = mAcl.get(pDomain);
        if (entries != null) {
            for (Map.Entry<String, Set<String>> entry : entries.entrySet()) {
                for (String role : entry.getValue()) {
                    result.add(new String[] {entry.getKey(), role});
                }
            }
        }
        return result;
    }

    public static ProtectionDomain publicationDomain(int pPublicationId) {
        return new ProtectionDomain("publication", pPublicationId, "publication:" + pPublicationId);
    }

    public static ProtectionDomain contentTypeDomain(int pPublicationId) {
        return new ProtectionDomain("contenttype", pPublicationId, "contenttype:" + pPublicationId);
    }

    public static ProtectionDomain articleTypeDomain(int pPublicationId, String pTypeName) {
        return new ProtectionDomain("articletype", pPublicationId, "articletype:" + pTypeName);
    }

    /** A section that inherits access uses the domain of its parent. */
    public synchronized ProtectionDomain sectionDomain(int pSectionId) {
        Rec section = require(SECTION, pSectionId);
        if (section.b("inherit") && section.i("parent") > 0) {
            return sectionDomain(section.i("parent"));
        }
        return new ProtectionDomain("section", section.i("pub"), "section:" + pSectionId);
    }

    // relations -------------------------------------------------------------

    /** The groups that list the given member (a person "9:id" or group "14:id") directly. */
    public synchronized List<Rec> groupsOf(String pMember) {
        final int id = Integer.parseInt(pMember.substring(pMember.indexOf(':') + 1));
        final String field = pMember.startsWith(PERSON + ":") ? "users" : "groups";
        return find(USER_GROUP, g -> ((Set) g.get(field)).contains(id));
    }

    /** The member itself and every group it belongs to, directly or through other groups. */
    public synchronized Set<String> memberships(String pMember) {
        Set<String> result = new LinkedHashSet<String>();
        List<String> todo = new ArrayList<String>();
        todo.add(pMember);
        while (!todo.isEmpty()) {
            String member = todo.remove(0);
            if (result.add(member)) {
                for (Rec group : groupsOf(member)) {
                    todo.add(USER_GROUP + ":" + group.i("id"));
                }
            }
        }
        return result;
    }

    public static Set<Integer> ids(Rec pRec, String pField) {
        Object value = pRec.get(pField);
        return value == null ? new HashSet<Integer>() : new LinkedHashSet<Integer>((Set<Integer>) value);
    }

    void reindex(Rec pPerson) {
        mIndex.index(this, pPerson);
    }
}
