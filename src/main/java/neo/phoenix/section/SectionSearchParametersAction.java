/*
 * Prepares the section search form before the section tree is shown, then forwards to "success".
 * It can reset the form, and it clears the earlier section id and search text. It copies the
 * parent work item and the shadow parent id from the request attributes. The expanded tree nodes
 * come from the session when they are there, and otherwise from the publication's root section.
 * Only in the root case is the subsection with the unique name "ece_system" added to the hidden
 * nodes.
 */
package neo.phoenix.section;

import java.security.AccessControlException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.util.StringUtil;
import neo.xredsys.api.Section;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Handles the initiation of the section search
 */
public class SectionSearchParametersAction extends AuthenticatedAction {

    /**
     * @see neo.phoenix.base.AuthenticatedAction#performAuthenticated(org.apache.struts.action.ActionMapping,
     *                                                                org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest,
     *                                                                javax.servlet.http.HttpServletResponse)
     */

    public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm,
                                              HttpServletRequest request, HttpServletResponse response) {
        SectionSearchForm form = (SectionSearchForm) actionForm;

        // StringUtil.getBoolean turns the reset parameter into a boolean. The form drops its
        // earlier state through reset(mapping, request) only when it is true.
        final boolean reset = StringUtil.getBoolean(request.getParameter("reset"));
        if (reset) {
            form.reset(mapping, request);
        }
        // reset all previous results
        form.setSectionId("");

        // If we have a parent work item in the request, put that in our form
        String parentWorkItemId = (String) request.getAttribute("ParentWorkItem");
        if (parentWorkItemId != null) {
            form.setParentWorkItemId(parentWorkItemId);
        }

        // If we have a shadowSite section as parent in the request,
        // we need to use it internal in the section tree but it must not be
        // showed
        String shadowParentId = (String) request.getAttribute("shadowParentId");
        if (shadowParentId != null) {
            form.setShadowParentId(shadowParentId);
        }

        form.setSearchString("");

        // Expanded nodes saved in the session take precedence over the root section. When they are
        // used, hasAccessToRoot becomes false, so the system section is not hidden below.
        String nodes[] = (String[]) request.getSession().getAttribute("drasatia-section-expandedNodes");
        boolean hasAccessToRoot = true;
        if (nodes != null) {
            form.setExpandedNodes(nodes);
            hasAccessToRoot = false;
        } else {
            try {
                // The int id becomes a String by concatenation, so root id 42 gives the
                // one-element array {"42"}.
                form.setExpandedNodes(new String[]{"" + getPublication(request).getRootSection().getId()});
            } catch (AccessControlException ace) {
                // A denied root section only logs at info level, and the form keeps its previous
                // expanded nodes.
                hasAccessToRoot = false;
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("User " + getUser(request).getName() + " could not access rootsection");
                }
            }
        }

        String nonSelectable = request.getParameter("nonSelectable");
        form.setNonSelectable(nonSelectable);
        String hideId = request.getParameter("hideFromId");
        if (!StringUtil.isEmpty(hideId)) {
            form.setHideFromId(hideId);
        }

        // Hide system section
        String hiddenNode = null;
        if (hasAccessToRoot) {
            Section[] sections = getPublication(request).getRootSection().getSubSections();
            for (int i = 0; i < sections.length; i++) {
                // If several subsections carry this unique name, the id of the last one wins.
                if ("ece_system".equals(sections[i].getUniqueName())) {
                    hiddenNode = "" + sections[i].getId();
                }
            }

            if (hiddenNode != null) {
                String[] oldHiddenNodes = form.getHiddenNodes();
                // Appends rather than replaces. Existing hidden nodes {"12"} plus system id "7"
                // give {"12","7"}.
                if (oldHiddenNodes == null) {
                    form.setHiddenNodes(new String[]{hiddenNode});
                } else {
                    String[] newHiddenNodes = new String[oldHiddenNodes.length + 1];
                    System.arraycopy(oldHiddenNodes, 0, newHiddenNodes, 0, oldHiddenNodes.length);
                    newHiddenNodes[newHiddenNodes.length - 1] = hiddenNode;
                    form.setHiddenNodes(newHiddenNodes);
                }
            }
        }

        // Preselected nodes
        String preSelected = request.getParameter("preselectednodes");
        if (!StringUtil.isEmpty(preSelected)) {
            // StringTokenizer skips empty tokens, so "3,,5" marks only nodes "3" and "5" with the
            // value "on".
            StringTokenizer tokens = new StringTokenizer(preSelected, ",");
            while (tokens.hasMoreTokens()) {
                form.setSelectedNode(tokens.nextToken(), "on");
            }
        }
        return mapping.findForward("success");
    }
}
