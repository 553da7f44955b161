/*
 * Carries the user id, password and session flags from the logon page, and checks the submission
 * before LogonAction authenticates. LogonAction reads hijackSession: when it is empty, existing
 * logons for the user are reported; when it is true, those logons are taken over.
 */
package neo.phoenix.logon;

import javax.servlet.http.HttpServletRequest;

import neo.phoenix.base.FormBase;
import neo.util.StringUtil;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * This is the form holding the data for the logon.
 */
public class LogonForm extends FormBase {
    String userId;
    String password;
    String button;
    String mForceLogon;
    private String hijackSession;

    public void setSubmitButton(String submitButton) {
	button = submitButton;
    }

    public void setUserId(String userId) {
	this.userId = userId;
    }

    public String getUserId() {
	return this.userId;
    }

    public void setPassword(String password) {
	this.password = password;
    }

    public String getPassword() {
	return this.password;
    }

    public void setForceLogon(String pForceLogon) {
	mForceLogon = pForceLogon;
    }

    public String getForceLogon() {
	return mForceLogon;
    }

    /**
     * Returns null when there is nothing to report. A request without the submit button gets only
     * the "none" error, and the field checks are skipped.
     */
    public ActionErrors validate(final ActionMapping mapping,
				 final HttpServletRequest request) {
	ActionErrors errors = null;
	if (button == null) {
	    errors = new ActionErrors();
	    errors.add("global", new ActionError("none"));
	    return (errors);
	}

	if (StringUtil.isEmpty(getUserId())) {
	    errors = new ActionErrors();
	    errors.add("userId", new ActionError("t.No_user_name_set"));
	}

	if (StringUtil.isEmpty(getPassword())) {
	    // The list created for the user id is reused. With both fields empty, one result holds two
	    // errors, under "userId" and "password".
	    errors = (errors == null ? (new ActionErrors()) : errors);
	    errors.add("password", new ActionError("t.No_password"));
	}

	return errors;
    }

    public String getHijackSession() {
	return hijackSession;
    }

    public void setHijackSession(String hijackSession) {
	this.hijackSession = hijackSession;
    }

}
