/*
 * Reindexes the fields of each selected publication with the shared FieldIndexer instance. It adds
 * one success message per publication and returns the same set it was given, so earlier messages
 * are kept.
 */
package neo.phoenix.publication;

import neo.xredsys.api.Publication;
import neo.xredsys.services.article.FieldIndexer;

import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class RunFieldIndexerAction extends ManyPublicationsAction {
  public String getOperationName() {
    return "Running Field Indexer";
  }

  public ActionMessages performOperationOnPublication(
    Publication publication,
    ActionMessages messages)
    throws Exception {
    FieldIndexer fi = FieldIndexer.getInstance();
    fi.indexPublication(publication.getId());
    messages.add("success", new ActionMessage("t.Publication_0_updated", publication.getName()));

    return messages;
  }
}
