package neo.phoenix.base;

import org.apache.struts.action.ActionForm;

/**
 * Generic form used to simulate confirmation buttons without having to
 * write javascript.
 */
public class ConfirmationForm extends ActionForm {
    private String mConfirm;
    private String mCancel;

    public void setConfirm(String pConfirm) {
        mConfirm = pConfirm;
    }

    public String getConfirm() {
        return mConfirm;
    }

    public void setCancel(String pCancel) {
        this.mCancel = pCancel;
    }

    public String getCancel() {
        return mCancel;
    }

}
