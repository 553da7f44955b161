package neo.phoenix.publication;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.dbaccess.Transaction;
import neo.dbaccess.TransactionOperation;
import neo.nursery.GlobalBus;
import neo.phoenix.base.ActionBase;
import neo.util.StringUtil;
import neo.util.bus.ComponentBus;
import neo.util.bus.Payload;
import neo.xredsys.content.ContentManager;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;

/**
 * Central cache invalidation execution action.
 *
 * Compile a list of IDs of all the affected objects according to the
 * input from the user; then dispatch a cache invalidation request
 * for them.
 */
public class CacheInvalidationAction extends ActionBase {

  /**
   * Return an ActionForward instance describing where and how control
   * should be forwarded, or <code>null</code> if the response has
   * already been completed.
   */

  public ActionForward perform(ActionMapping mapping, ActionForm actionForm,
                               HttpServletRequest request, HttpServletResponse response) {


    // Extract attributes we will need
    CacheInvalidationForm form = (CacheInvalidationForm) actionForm;
    ActionErrors errors = new ActionErrors();
    ActionMessages messages = new ActionMessages();

    if (form == null) {
      LOGGER.info("No form was defined");

      // Any cancel or reset operations should technically return to
      // the input page.

      return new ActionForward(mapping.getInput());
    }

    if (StringUtil.isEmpty(form.getWhat())) {
      LOGGER.debug("'what' was not specified.");
      return mapping.findForward("selectwhat");
    }
    if (StringUtil.isEmpty(form.getDepth())) {
      LOGGER.debug("'depth' was not specified.");
      return mapping.findForward("selectdepth");
    }
    if (StringUtil.isEmpty(form.getIds())
        && StringUtil.isEmpty(form.getSql())) {
      LOGGER.debug("No 'ids' or 'sql' were specified.");
      return mapping.findForward("selectids");
    }

    // Now that we know that there is something to work with
    // performing the action is safe.

    LOGGER.debug("All input seems OK.  Ready to preview IDs.");

    try {
      Query q = null;
      if (!StringUtil.isEmpty(form.getSql())) {
        q = new Query(form.getSql());
        try {
          ContentManager contentManager = (ContentManager)GlobalBus.lookup("/neo/io/managers/ContentManager");
          contentManager.doQuery(q);
        }
        catch (SQLException se) {
          LOGGER.debug(q.errorMessage);
          errors.add("sql", new ActionError("e.Message_x", se.getMessage()));
        }
        if (q.errorMessage != null) {
          LOGGER.debug(q.errorMessage);
          errors.add("sql", new ActionError("e.Message_x", q.errorMessage));
        }
      }
      
      // Display any sql errors and return for more input.
      if (!errors.isEmpty()) {
        saveErrors(request, errors);
        LOGGER.debug("Errors found, forwarding to 'error'");
        return mapping.findForward("error");
      }

      String ids = form.getIds();
      // here we must merge sql or non-fetched articles...
      if (ids != null) {
        if (q != null) {
          StringBuffer buf = q.ids;
          buf.append(", ");
          buf.append(ids);
          ids = buf.toString();
          request.setAttribute("sqlcount", String.valueOf(q.count));
        }
      }
      else {
        if (q != null) {
          ids = q.ids.toString();
          request.setAttribute("sqlcount", String.valueOf(q.count));
        }
      }
      request.setAttribute("ids", ids);

      if (StringUtil.isEmpty(form.getConfirm())) {
        LOGGER.debug("The form was not confirmed.");
        return mapping.findForward("confirm");
      }

      // Now dispatch a work payload that will do the invalidation work.

      Properties properties = new Properties();
      properties.put("what",  form.getWhat());
      properties.put("depth", form.getDepth());
      properties.put("ids",   ids);

      Payload payload =
        new Payload("com.drasatia.cacheinvalidationrequest",
                    properties);
      ComponentBus.getInstance().distributePayload(payload);
    }
    catch (Exception e) {
      LOGGER.info("An exception occured when updating lost users: "
                  + e);
      LOGGER.debug("Exception details:", e);
      errors.add("error",
                 new ActionError("e.Message_x", e.toString()));
    }

    LOGGER.info("Wizard done");

    // Report any result messages.

    saveMessages(request, messages);

    // Report any errors we have discovered back to the original form.

    if (!errors.isEmpty()) {
      saveErrors(request, errors);
      return mapping.findForward("error");
    }

    return mapping.findForward("success");
  }

  /**
   * Call back object implementing result, table iteration and error
   * back-up from the database.
   *
   * @see neo.dbaccess.TransactionOperation
   */

  public static class Query implements TransactionOperation {

    String mQuery;
    String errorMessage = null;
    StringBuffer ids = new StringBuffer(2000);
    int count = 0;

    /**
     * Construct an SQL operation object that iterates through an SQL
     * result set.
     *
     * @param query the SQL query to iterate over
     */

    public Query(String query) {
      mQuery = query;
    }


    /**
     * Implement the operation call-back method of TransactionOperation.
     *
     * @param t the active transaction
     *
     * @see neo.dbaccess.Transaction
     */

    public void execute(Transaction t) throws SQLException {
      Statement st = t.getConnection().createStatement();

      try {
        ResultSet rs = st.executeQuery(mQuery);
        ResultSetMetaData metaData = rs.getMetaData();
        
        if (metaData.getColumnCount() > 1) {
          errorMessage = "Result column contained more than one column!";
          rs.close();
          return;
        }
        
        while (rs.next()) {
          if (count > 0) {
            ids.append(",");
          }
          ids.append(rs.getInt(1));
          count++;
        }
      }
      finally {
        st.close();
      }
      if (ids.length() == 0) {
        errorMessage = "SQL query gave 0 results.";
      }
    }
  }
}
