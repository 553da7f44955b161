/*
 * Struts form bean for the cache invalidation wizard, holding five string inputs set through these
 * setters. They stay null until the request supplies them, and CacheInvalidationAction checks each
 * one for emptiness to choose the wizard's next step.
 */
package neo.phoenix.publication;

import org.apache.struts.action.ActionForm;

/**
 * Form object of the cache invalidation wizard
 */

public class CacheInvalidationForm extends ActionForm {

  /**
   * Any non-empty value means the user confirmed, and the invalidation is then dispatched.
   */
  private String mConfirm;
  private String mWhat;
  private String mDepth;
  /**
   * Either the SQL result or the literal ids supply the targets; when both are given, they are
   * merged.
   */
  private String mSql;
  private String mIds;

  public final String getConfirm() {
    return mConfirm;
  }

  public final void setConfirm(String pConfirm) {
    mConfirm = pConfirm;
  }
    
  public final String getWhat() {
    return mWhat;
  }

  public final void setWhat(String pWhat) {
    mWhat = pWhat;
  }

  public final String getDepth() {
    return mDepth;
  }

  public final void setDepth(String pDepth) {
    mDepth = pDepth;
  }

  public final String getSql() {
    return mSql;
  }

  public final void setSql(String pSql) {
    mSql = pSql;
  }

  public final String getIds() {
    return mIds;
  }

  public final void setIds(String pIds) {
    mIds = pIds;
  }
}
