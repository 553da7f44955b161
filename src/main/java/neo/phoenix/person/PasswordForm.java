/*
 * Holds the old password, the new password and its confirmation that ChangePasswordAction reads,
 * with the MultiplePageForm hooks stubbed out.
 */
package neo.phoenix.person;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import neo.phoenix.base.MultiplePageForm;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class PasswordForm extends MultiplePageForm
{

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String s)
    {
        password = s;
    }

    public String getConfirmPassword()
    {
        return confirmPassword;
    }

    public void setConfirmPassword(String s)
    {
        confirmPassword = s;
    }

    public String getOldPassword()
    {
        return oldPassword;
    }

    public void setOldPassword(String s)
    {
        oldPassword = s;
    }

    public PasswordForm()
    {
    }

    /**
     * A password change has no work item type and creates no work item.
     */
    public String getWorkItemType()
    {
        return "";
    }

    public boolean createWorkItem()
    {
        return false;
    }

    /**
     * Always returns an empty ActionErrors, so every check on these fields is done in
     * ChangePasswordAction instead.
     */
    public ActionErrors validate(Set approvedFields, ActionMapping mapping, HttpServletRequest request)
    {
        ActionErrors errors = new ActionErrors();
        return errors;
    }

    public int getObjectType()
    {
        return -1;
    }

    private String oldPassword;
    private String password;
    private String confirmPassword;
}
