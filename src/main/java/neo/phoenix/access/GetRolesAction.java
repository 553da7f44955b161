/*
 * Base for authenticated actions that fill role-editing forms with the roles a member holds. Each
 * method walks one kind of target: global roles of a publication, tag structures, sections or
 * article content types. For each target it asks the object loader or ACL manager whether the
 * member has the role in that target's protection domain, and writes the answer into the given
 * form or related-object list. Most lookups go through the global bus or the IOAPI object loader
 * on each call; only the static type manager field is resolved once, when the class loads.
 */
package neo.phoenix.access;

import com.drasatia.classification.TagStructure;
import com.drasatia.classification.TaggingRegistry;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import neo.nursery.GlobalBus;
import neo.phoenix.base.AuthenticatedAction;
import neo.phoenix.base.MultiplePageForm;
import neo.phoenix.base.RelatedObject;
import neo.phoenix.base.RelatedObjects;
import neo.phoenix.base.RoleUtil;
import neo.xredsys.acl.ACLManager;
import neo.xredsys.acl.Role;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.Member;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.ProtectionDomain;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;
import neo.xredsys.api.Type;
import neo.xredsys.content.type.ArticleType;
import neo.xredsys.content.type.TypeManager;

public abstract class GetRolesAction extends AuthenticatedAction {

    /**
     * Resolved once at class load; supplies the protection domain for "contenttype" global roles
     * in setGlobalRoles.
     */
    private static TypeManager mTypeManager =
        (TypeManager) GlobalBus.lookupSafe("/neo/io/managers/TypeManager");

    /**
     * The role map pairs each role name with its type. Roles of type "contenttype" are checked
     * against the type manager's domain for the publication, and all others against the
     * publication itself. Only assigned roles are written as "on", so unassigned roles stay unset
     * on the form. A failure on one role is logged and the loop moves on to the next.
     */
    protected void setGlobalRoles(RoleForm form, Member pMember, int pubId) {
        RoleUtil roleUtil = RoleUtil.getInstance();
        Map<String, String> allRoles = roleUtil.getAllRoles();
        // These two are left out of the global list; tagadmin is reported per tag structure by
        // resolveTagStrucureRoles instead.
        allRoles.remove("subscriber");
        allRoles.remove("tagadmin");
        Iterator<String> i = allRoles.keySet().iterator();
        while (i.hasNext()) {
            String roleName = i.next();
            String roleType = allRoles.get(roleName);
            try {
                boolean assigned = false;
                if ("contenttype".equals(roleType)) {
                    assigned = getObjectLoader().hasRole(pMember,
                        mTypeManager.getProtectionDomainFor(pubId), roleName);
                }
                else {
                    assigned = isRoleAssigned(pMember, pubId, roleName);
                }
                if (assigned) {
                    form.setGlobalRole(roleName, "on");
                }
            }
            catch (Exception e) {
                this.LOGGER.error("Error when checking role " + roleName, e);
            }
        }
    }

    private boolean isRoleAssigned(Member pMember, int pubId, String pRoleName) {
        return getObjectLoader().hasRole(pMember,
            getObjectLoader().getPublicationById(pubId), pRoleName);
    }

    private ObjectLoader getObjectLoader() {
        return IOAPI.getAPI().getObjectLoader();
    }

    /**
     * Adds one entry per registered tag scheme, with the scheme as id and the structure name. Its
     * "role" attribute is "true" or "false" depending on whether the member holds tagadmin in that
     * structure's domain. A null member gets "false" everywhere.
     */
    protected void resolveTagStrucureRoles(RelatedObjects pTagStructures,
                                           Member pMember) {

        TaggingRegistry registry = (TaggingRegistry) GlobalBus
            .lookupSafe("/com/drasatia/classification/TaggingRegistry");
        for (URI scheme : registry.getTagSchemes()) {
            TagStructure structure = registry.getTagStructure(scheme);

            RelatedObject related = new RelatedObject();
            related.setId(structure.getScheme().toString());
            related.setAttribute("name", structure.getName());

            if (pMember != null) {
                related.setAttribute("role", String.valueOf(getObjectLoader()
                    .hasRole(pMember,
                        registry.getProtectionDomainFor(structure), "tagadmin")));
            }
            else {
                related.setAttribute("role", String.valueOf(false));
            }

            pTagStructures.addItem(related);
        }
    }

    /**
     * Member roles are fetched once from the ACL manager, then looked up per section domain. Only
     * non-inheriting sections of the request's publication are listed, and each section role the
     * member holds there is set to "on".
     */
    protected void setRights(MultiplePageForm form, Member person,
                             HttpServletRequest request) {
        ACLManager manager =
            (ACLManager) GlobalBus.lookupSafe("/neo/io/managers/ACLManager");
        int pubId = AuthenticatedAction.getPublication(request).getId();
        Collection<Section> sections =
            IOAPI.getAPI().getObjectLoader().getNonInheritSections(pubId);
        Collection<String> roles = RoleUtil.getInstance().getSectionRoles();
        Map<ProtectionDomain, List<Role>> memberRoles = manager.getRoles(person);
        AccessChecker checker = super.getAccessChecker(request);
        for (Section section : sections) {
            // Sections where the acting user is not user admin are skipped entirely and get no
            // entry at all.
            if (!checker.isUserAdmin(section)) {
                continue;
            }
            for (String role : roles) {
                IOHashKey secKey = section.getHashKey();
                RelatedObject current = null;
                // The first role creates the entry keyed by the section's hash key and later roles
                // reuse it, so each section ends up with one entry holding all its roles.
                if (!form.containsRelatedObject(secKey)) {
                    current = form.addRelatedObject(secKey);
                }
                else {
                    current = form.getRelatedObject(secKey);
                }
                try {
                    boolean isAutorized =
                        RoleUtil.hasRole(memberRoles.get(section.getProtectionDomain()),
                            role);
                    if (isAutorized) {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("User is authorized in section "
                                + section.getId() + " with role " + role);
                        }
                        current.setAttribute(role, "on");
                    }
                    else {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("User is not authorized in section "
                                + section.getId() + " with role " + role);
                        }
                    }
                }
                catch (Exception e) {
                    // A failure for one role is logged as a warning and does not stop the
                    // remaining roles or sections.
                    LOGGER.warn("Could not authorize in section "
                        + section.getName() + " with id " + section.getId()
                        + " " + e);
                }
            }
        }
    }

    /**
     * Content types are listed in label order; each entry's id is the numeric id of the matching
     * article type from the IOAPI type manager.
     */
    protected void resolveContentTypeRoles(RelatedObjects pContentTypes,
                                           Member pMember,
                                           Publication pPublication) {
        List<ArticleType> types =
            Arrays.asList(TypeManager.getInstance().getArticleTypes(
                pPublication.getId()));

        Collections.sort(types, new Comparator<ArticleType>() {
            @Override
            public int compare(ArticleType o1, ArticleType o2) {
                // String.compareTo is case-sensitive, so for example "Zebra" sorts before "apple".
                return o1.getLabel().compareTo(o2.getLabel());
            }
        });

        for (ArticleType articleType : types) {
            RelatedObject related = new RelatedObject();
            related.setId(String.valueOf(IOAPI
                .getAPI()
                .getTypeManager()
                .getType(Type.ArticleType,
                    articleType.getName()).getId()));
            related.setAttribute("label", articleType.getLabel());
            related.setAttribute("name", articleType.getName());

            // The reader role is checked first, so a member holding both roles shows "read"; a
            // null member or no role gives "none".
            String role = "none";
            if (pMember != null) {
                if (getObjectLoader().hasRole(pMember,
                    articleType.getProtectionDomain(), "articleWithContentTypeReader")) {
                    role = "read";
                }
                else if (getObjectLoader().hasRole(pMember,
                    articleType.getProtectionDomain(), "articleWithContentTypeWriter")) {
                    role = "write";
                }
            }

            related.setAttribute("role", role);

            pContentTypes.addItem(related);
        }
    }

}
