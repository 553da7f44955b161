/*
 * Changes the logged-in person's password from a PasswordForm. It checks in turn that the old
 * password is given, that the new password and its confirmation match, and that the person is not
 * locked. Only then is the person locked into a PersonTransaction and the password updated against
 * the "phoenix" realm, with the old password passed along. Each failed check or update adds one
 * message key, and any message sends the user back to the mapping's input page.
 */
package neo.phoenix.person;

import com.drasatia.auth.Realm;
import com.drasatia.auth.RealmRegistry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.nursery.GlobalBus;
import neo.phoenix.base.AuthenticatedAction;
import neo.util.StringUtil;
import neo.xredsys.api.IllegalOperationException;
import neo.xredsys.api.Person;
import neo.xredsys.api.PersonTransaction;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ChangePasswordAction extends AuthenticatedAction
 {

    public ChangePasswordAction()
    {
    }

    public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
    {
        ActionErrors errors = new ActionErrors();
        PasswordForm form = (PasswordForm)actionForm;
        Person person = AuthenticatedAction.getUser(request);
        // An empty old password is reported on the oldPassword field itself, while the other
        // failures are global messages.
        if(!StringUtil.isEmpty(form.getOldPassword())) {
            if(isPasswordOk(form.getPassword(), form.getConfirmPassword())) {
                if(!person.isLocked()) {
                    PersonTransaction trans = null;
                    try {
                    RealmRegistry realmRegistry = (RealmRegistry)GlobalBus.lookupSafe("/neo/auth/RealmRegistry");
                    Realm phoenixRealm = realmRegistry.getRealm("phoenix");
                    // trans is only assigned once lock() returns, so if the realm lookup or the
                    // lock fails, the finally block has nothing to release.
                    trans = (PersonTransaction)person.lock();
                    getAPI().getObjectUpdater().updatePassword(trans, phoenixRealm, form.getOldPassword(), form.getPassword());
                }catch(IllegalOperationException ioe) {
                    LOGGER.warn("Error when updating password " + ioe);
                    LOGGER.debug("StackTrace:", ioe);
                    errors.add("global", new ActionError("t.Error_Password_incorrect"));
                }catch(Exception e) {
                    LOGGER.warn("Error when updating password " + e);
                    LOGGER.debug("StackTrace:", e);
                    errors.add("global", new ActionError("t.Error_Password_Unknown_error"));
                }
                finally {
                    // Release errors are swallowed so they cannot replace the outcome of the
                    // update.
                    try {
                        if(trans != null)
                            trans.release();
                    }
                    catch(Exception e) { }
                }
            } else {
                errors.add("global", new ActionError("t.Error_Password_person_already_locked"));
            }
        } else {
            errors.add("global", new ActionError("t.Error_Password_password_doesn't_match"));
        }
    } else {
        errors.add("oldPassword", new ActionError("t.Field_x_not_set", "oldPassword"));
    }
        if(!errors.isEmpty()) {
            saveErrors(request, errors);
            return new ActionForward(mapping.getInput());
        } else {
            return mapping.findForward("success");
        }
    }

    /**
     * Returns true only when both values are non-empty and equal. For example, "abc"/"abc" passes,
     * while "abc"/"abC" fails because equals is case-sensitive.
     */
    private boolean isPasswordOk(String password, String confirmPassword)
    {
        if(StringUtil.isEmpty(password) || StringUtil.isEmpty(confirmPassword))
            return false;
        if(password == null || confirmPassword == null || !password.equals(confirmPassword))
            return false;
        else
            return true;
    }
}
