// Stand-in for the content engine's API: helpers over the section tree.
package neo.xredsys.api;

import java.util.Map;

import neo.xredsys.acl.Role;
import java.util.List;

public class APIUtil {

    public interface SectionVisitor {
        boolean visit(Section pSection);
    }

    /**
     * Visits, depth first from the root, the sections of the publication the user may see: all of
     * them for a member of the publication, else those of domains the user holds roles in. A visit
     * that returns false skips that section's subsections.
     */
    public static void resolveUserSectionsForPublication(User pUser, Publication pPublication, SectionVisitor pVisitor) {
        Map<ProtectionDomain, List<Role>> roles = pUser.getRoles();
        visit(pPublication.getRootSection(), roles.containsKey(pPublication.getProtectionDomain()), roles, pVisitor);
    }

    private static void visit(Section pSection, boolean pAll, Map<ProtectionDomain, List<Role>> pRoles,
                              SectionVisitor pVisitor) {
        if ((pAll || pRoles.containsKey(pSection.getProtectionDomain())) && !pVisitor.visit(pSection)) {
            return;
        }
        for (Section child : pSection.getSubSections()) {
            visit(child, pAll, pRoles, pVisitor);
        }
    }
}
