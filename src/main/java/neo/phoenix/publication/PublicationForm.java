/*
 * Form bean for creating a publication: name, publisher name, admin password and its confirmation,
 * plus a switch that skips the password checks. validate also looks at session attributes set by
 * earlier uploads, requiring a content-type or article-type resource and a layout resource. On a
 * password mismatch it clears both password fields.
 */
package neo.phoenix.publication;

import javax.servlet.http.HttpServletRequest;

import neo.phoenix.base.ObjectForm;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class PublicationForm extends ObjectForm {
  String name;
  /**
   * The password fields start as empty strings, so their getters return null only after a setter
   * is given null.
   */
  private String mAdminPassword = "";
  private String mAdminPasswordConfirm = "";
  String publisherName;
  /**
   * When true, validate accepts any password, including a blank one, and skips the confirmation
   * check.
   */
  private boolean allowEmptyPassword;

  public boolean isAllowEmptyPassword() {
    return allowEmptyPassword;
  }

  public void setAllowEmptyPassword(boolean pAllowEmptyPassword) {
    allowEmptyPassword = pAllowEmptyPassword;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }


  public void setAdminPassword(String pAdminPassword) {
    mAdminPassword = pAdminPassword;
  }

  public String getAdminPassword() {
    return mAdminPassword;
  }

  public void setAdminPasswordConfirm(String pAdminPasswordConfirm) {
    mAdminPasswordConfirm = pAdminPasswordConfirm;
  }

  public String getAdminPasswordConfirm() {
    return mAdminPasswordConfirm;
  }

  public String getPublisherName() {
    return publisherName;
  }

  public void setPublisherName(String publisherName) {
    this.publisherName = publisherName;
  }


  public ActionErrors validate(
		ActionMapping mapping,
		HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();

    if (StringUtils.isBlank(getName()))
      errors.add("name", new ActionError("e.Field_empty"));
    else {
      // Names may contain only ASCII letters, digits, hyphen and dot. Each bad character adds its
      // own error, so ab_c! yields two errors, one for _ and one for !.
      for (int i = 0; i < getName().length(); i++) {
        char c = getName().charAt(i);
        if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c < '0' || c > '9')
            && c != '-' && c != '.')
          errors.add("name", new ActionError("e.Invalid_character_x_y", "" + c, "name"));
      }
    }

    if (StringUtils.isBlank(getPublisherName()))
      errors.add("publisherName", new ActionError("e.Field_empty"));

    // Either an article-type or a content-type upload satisfies this check; the error for both
    // missing is reported under the content-type key.
    if (request.getSession().getAttribute("uploaded-publication-resource:/drasatia/article-type") == null
      && request.getSession().getAttribute("uploaded-publication-resource:/drasatia/content-type") == null)
      errors.add("/drasatia/content-type", new ActionError("e.Field_empty"));

    if (request.getSession().getAttribute("uploaded-publication-resource:/drasatia/layout") == null)
      errors.add("/drasatia/layout", new ActionError("e.Field_empty"));

    if (!allowEmptyPassword) {
      // A blank password is reported on its own, so the match check runs only for a non-blank
      // password.
      if (StringUtils.isBlank(getAdminPassword()))
      errors.add("adminPassword", new ActionError("e.Field_empty"));
      else if (!getAdminPassword().equals(getAdminPasswordConfirm())) {
        errors.add(
          "adminPasswordConfirm",
          new ActionError("t.password_does_not_match"));

        setAdminPassword("");
        setAdminPasswordConfirm("");
      }
    }
		return errors;
	}

  public int getObjectType() {
    return 16;
  }
}
