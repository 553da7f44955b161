// Stand-in for the content engine's API: changes memberships, roles and article placements at once.
package neo.xredsys.api;

import java.util.Set;

import neo.xredsys.acl.Role;
import neo.xredsys.store.ArticleObj;
import neo.xredsys.store.GroupObj;
import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;

public class RelationUpdater {
    private final Store mStore;

    RelationUpdater(Store pStore) {
        mStore = pStore;
    }

    public void addUserToGroup(Person pPerson, UserGroup pGroup) {
        GroupObj.changeMembers(mStore, pGroup.getId(), "users", pPerson.getId(), true);
    }

    public void removeUserFromGroup(Person pPerson, UserGroup pGroup) {
        GroupObj.changeMembers(mStore, pGroup.getId(), "users", pPerson.getId(), false);
    }

    /** Makes pMember a member of pGroup; a group cannot contain itself, directly or not. */
    public void addUserGroupToUserGroup(UserGroup pMember, UserGroup pGroup) throws IllegalOperationException {
        if (mStore.memberships(Store.USER_GROUP + ":" + pGroup.getId()).contains(Store.USER_GROUP + ":" + pMember.getId())) {
            throw new IllegalOperationException("Group " + pGroup.getName() + " is a member of " + pMember.getName());
        }
        GroupObj.changeMembers(mStore, pGroup.getId(), "groups", pMember.getId(), true);
    }

    public void removeUserGroupFromUserGroup(UserGroup pMember, UserGroup pGroup) {
        GroupObj.changeMembers(mStore, pGroup.getId(), "groups", pMember.getId(), false);
    }

    public void addMemberToEntry(Member pMember, Section pSection, Role pRole) {
        addMemberToProtectionDomain(pMember, pSection.getProtectionDomain(), pRole.getName());
    }

    public void removeMemberFromEntry(Member pMember, Section pSection, Role pRole) {
        removeMemberFromProtectionDomain(pMember, pSection.getProtectionDomain(), pRole.getName());
    }

    public void addMemberToProtectionDomain(Member pMember, ProtectionDomain pDomain, Role pRole) {
        addMemberToProtectionDomain(pMember, pDomain, pRole.getName());
    }

    public void removeMemberFromProtectionDomain(Member pMember, ProtectionDomain pDomain, Role pRole) {
        removeMemberFromProtectionDomain(pMember, pDomain, pRole.getName());
    }

    public void addMemberToProtectionDomain(Member pMember, ProtectionDomain pDomain, String pRole) {
        mStore.grant(pDomain, Store.memberKey(pMember), pRole);
    }

    public void removeMemberFromProtectionDomain(Member pMember, ProtectionDomain pDomain, String pRole) {
        mStore.revoke(pDomain, Store.memberKey(pMember), pRole);
    }

    public void addUserToSection(Person pPerson, Section pSection, String pRole) {
        addMemberToProtectionDomain(pPerson, pSection.getProtectionDomain(), pRole);
    }

    public void removeUserFromSection(Person pPerson, Section pSection, String pRole) {
        removeMemberFromProtectionDomain(pPerson, pSection.getProtectionDomain(), pRole);
    }

    public void addUserGroupToSection(UserGroup pGroup, Section pSection, String pRole) {
        addMemberToProtectionDomain(pGroup, pSection.getProtectionDomain(), pRole);
    }

    public void removeUserGroupFromSection(UserGroup pGroup, Section pSection, String pRole) {
        removeMemberFromProtectionDomain(pGroup, pSection.getProtectionDomain(), pRole);
    }

    /** Gives the articles whose home section is pFrom the home section pTo. */
    public void moveArticles(Section pFrom, Section pTo) {
        synchronized (mStore) {
            for (Rec article : mStore.find(Store.ARTICLE, a -> a.i("home") == pFrom.getId())) {
                Rec moved = article.copy().with("home", pTo.getId()).with("pub", pTo.getOwnerPublicationId());
                Set<Integer> sections = Store.ids(moved, "sections");
                sections.remove(pTo.getId());
                moved.put("sections", sections);
                ArticleObj.store(mStore, moved);
            }
        }
    }

    /** Moves the articles that appear in pFrom as shortcuts to pTo. */
    public void moveShortCuts(Section pFrom, Section pTo) {
        synchronized (mStore) {
            for (Rec article : mStore.find(Store.ARTICLE, a -> Store.ids(a, "sections").contains(pFrom.getId()))) {
                Rec moved = article.copy();
                Set<Integer> sections = Store.ids(moved, "sections");
                sections.remove(pFrom.getId());
                if (moved.i("home") != pTo.getId()) {
                    sections.add(pTo.getId());
                }
                moved.put("sections", sections);
                ArticleObj.store(mStore, moved);
            }
        }
    }

    public void deleteShortCuts(Section pSection, boolean pRecursive) {
        ArticleObj.dropShortCuts(mStore, pSection.getId());
        if (pRecursive) {
            for (Section child : pSection.getSubSections()) {
                deleteShortCuts(child, true);
            }
        }
    }
}
