/*
 * Runs a two-step, confirmed action that retries stored unresolved content relations and reports
 * the outcome. A request with a cancel value forwards to cancel, and one without a confirm value
 * forwards to a confirmation page. A confirmed request calls the relation handler and turns each
 * relation still unresolved into a warning and each newly resolved one into a success message. The
 * messages are saved on the request before the final forward.
 */
package neo.phoenix.publication;

import com.drasatia.syndication.xml.handler.UnresolvedRelation;
import com.drasatia.syndication.xml.util.UnresolvedRelationHandler;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.ActionBase;
import neo.phoenix.base.ConfirmationForm;
import neo.util.StringUtil;
import neo.xredsys.api.ExternalId;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Action class for resolving all unresolved relations
 */
public class ResolveAllRelationsAction extends ActionBase {

  /**
   * Struts 1 normally keeps one action instance for all requests, so this single handler serves
   * every request to the action.
   */
  private final UnresolvedRelationHandler unresolvedRelationHandler =
      new UnresolvedRelationHandler();

  public ActionForward perform(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request, HttpServletResponse response) {

    ConfirmationForm fForm = (ConfirmationForm) form;
    ActionErrors errors = new ActionErrors();
    ActionMessages messages = new ActionMessages();

    // Cancel is checked before confirm, so a form carrying both values cancels.
    if (fForm != null && !StringUtil.isEmpty(fForm.getCancel())) {
      LOGGER.info("Cancelled 'resolve all unresolved relations'");
      return mapping.findForward("cancel");
    }

    // A missing form, or an empty confirm value, means the user has not confirmed yet.
    if (fForm == null || StringUtil.isEmpty(fForm.getConfirm())) {
      LOGGER.info("Confirming 'resolve all unresolved relations'");
      return mapping.findForward("confirm");
    }

    LOGGER.info("Resolving all unresolved relations");

    // The handler's result holds two lists, under the keys unresolved and resolved.
    Map<String, List<UnresolvedRelation>> result = unresolvedRelationHandler
        .updateAllUnresolvedContentRelation();

    List<UnresolvedRelation> unresolvedRelationList = result.get("unresolved");
    List<UnresolvedRelation> resolvedRelationList = result.get("resolved");

    for (UnresolvedRelation unresolvedRelation : unresolvedRelationList) {
      try {
        // A relation URI that parses as an external ID is shown as its source and source ID;
        // otherwise the raw URI is shown, with an empty second argument.
        ExternalId externalId = ExternalId.valueOf(unresolvedRelation.getRelationURI());
        messages.add("warning", new ActionMessage("t.Relation_unresolved",
            externalId.getSource(), externalId.getSourceId()));
      } catch (Exception ex) {
        messages.add("warning", new ActionMessage("t.Relation_unresolved",
            unresolvedRelation.getRelationURI(), ""));
      }
    }

    for (UnresolvedRelation resolvedRelation : resolvedRelationList) {
      try {
        // Same formatting as for unresolved relations, with the raw URI as fallback when parsing
        // fails.
        ExternalId externalId = ExternalId.valueOf(resolvedRelation.getRelationURI());
        // add relation details
        messages.add("success", new ActionMessage("t.Relation_resolved",
            externalId.getSource(), externalId.getSourceId()));
      } catch (Exception ex) {
        messages.add("success", new ActionMessage("t.Relation_resolved",
            resolvedRelation.getRelationURI(), ""));
      }
    }

    LOGGER.info("Done resolving unresolved relations");

    saveMessages(request, messages);

    if (!errors.isEmpty()) {
      saveErrors(request, errors);
      return mapping.findForward("partial");
    } else {
      return mapping.findForward("success");
    }
  }
}
