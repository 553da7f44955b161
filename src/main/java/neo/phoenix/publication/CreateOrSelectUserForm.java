package neo.phoenix.publication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import neo.xredsys.api.IOAPI;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Publication;
import neo.xredsys.api.User;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class CreateOrSelectUserForm extends ActionForm {

	private boolean mNewUser;

	private String mOldUserName;

	private String mUserName;

	private String mPassword;

	private String mConfirmPassword;

	private String mFirstName;

	private String mLastName;

	private int mHomePublication;

	/**
	 * @return boolean return the newUser.
	 */
	public boolean isNewUser() {
		return mNewUser;
	}

	/**
	 * @param pNewUser
	 *            set the flag whether to create a new user.
	 */
	public void setNewUser(boolean pNewUser) {
		mNewUser = pNewUser;
	}

	/**
	 * 
	 * @return String return the old user name.
	 *  
	 */
	public String getOldUserName() {
		return mOldUserName;
	}

	/**
	 * 
	 * @param pOldUserName
	 *            the logon user name.
	 *  
	 */
	public void setOldUserName(String pOldUserName) {
		mOldUserName = pOldUserName;
	}

	/**
	 * 
	 * @return String return the logon user name.
	 *  
	 */
	public String getUserName() {
		return mUserName;
	}

	/**
	 * 
	 * @param pUserName
	 *            the logon user name.
	 *  
	 */
	public void setUserName(String pUserName) {
		mUserName = pUserName;
	}

	/**
	 * 
	 * @return String return the logon user's password.
	 *  
	 */
	public String getPassword() {
		return mPassword;
	}

	/**
	 * 
	 * @param pPassword
	 *            the logon user's password.
	 *  
	 */
	public void setPassword(String pPassword) {
		mPassword = pPassword;
	}

	/**
	 * @return String return the logon user's confirm password.
	 */
	public String getConfirmPassword() {
		return mConfirmPassword;
	}

	/**
	 * 
	 * @param pConfirmPassword
	 *            the logon user's confirm password.
	 *  
	 */
	public void setConfirmPassword(String pConfirmPassword) {
		mConfirmPassword = pConfirmPassword;
	}

	/**
	 * 
	 * @return String return the logon user's first name.
	 *  
	 */
	public String getFirstName() {
		return mFirstName;
	}

	/**
	 * 
	 * @param pFirstName
	 *            the logon user's first name.
	 *  
	 */
	public void setFirstName(String pFirstName) {
		mFirstName = pFirstName;
	}

	/**
	 * 
	 * @return String return the logon user's last name.
	 *  
	 */
	public String getLastName() {
		return mLastName;
	}

	/**
	 * 
	 * @param pLastName
	 *            the logon user's last name.
	 *  
	 */
	public void setLastName(String pLastName) {
		mLastName = pLastName;
	}

	/**
	 * 
	 * @return int return the home publication.
	 *  
	 */
	public int getHomePublication() {
		return mHomePublication;
	}

	/**
	 * 
	 * @param pHomePublication
	 *            the home publication of the user.
	 *  
	 */
	public void setHomePublication(int pHomePublication) {
		mHomePublication = pHomePublication;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.struts.action.ActionForm#validate(org.apache.struts.action.ActionMapping,
	 *      javax.servlet.http.HttpServletRequest)
	 */
	public ActionErrors validate(ActionMapping pActionMapping,
			HttpServletRequest pRequest) {
		ObjectLoader objectLoader = IOAPI.getAPI().getObjectLoader();

		ActionErrors actionErrors = new ActionErrors();

		if (mNewUser) {
			if (StringUtils.isBlank(mUserName)) {
				actionErrors.add("userName", new ActionMessage("t.required"));
			} else {
				try {
					User user = objectLoader.getUser(mUserName);
					if (user != null) {
						actionErrors.add("userName",
								new ActionMessage("t.User_exists"));
					}
				} catch (NoSuchObjectException ignore) {
				}
			}

			if (StringUtils.isBlank(mPassword)) {
				actionErrors.add("password", new ActionMessage("t.required"));
			} else if (!mPassword.equals(mConfirmPassword)) {
				actionErrors.add("confirmPassword", new ActionMessage(
						"t.password_does_not_match"));
			}

			if (StringUtils.isBlank(mLastName)) {
				actionErrors.add("lastName", new ActionMessage("t.required"));
			}

			try {
				objectLoader.getPublicationById(mHomePublication);
			} catch (NoSuchObjectException e) {
				actionErrors.add("homePublication", new ActionMessage(
						"e.publication_not_found"));
			}

		} else {
			if (StringUtils.isBlank(mOldUserName)) {
				actionErrors.add("oldUserName", new ActionMessage("t.required"));
			} else {
				try {
					objectLoader.getUser(mOldUserName);
				} catch (NoSuchObjectException ignore) {
					actionErrors.add("oldUserName", new ActionMessage(
							"e.user_not_found"));
				}
			}
		}

		return actionErrors;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping,
	 *      javax.servlet.http.HttpServletRequest)
	 */
	public void reset(ActionMapping pActionMapping, HttpServletRequest pRequest) {
		ObjectLoader objectLoader = IOAPI.getAPI().getObjectLoader();

		List<Publication> publications = new ArrayList<Publication>(Arrays
				.asList(objectLoader.getPublications()));
		Collections.sort(publications, new Comparator<Publication>() {
			public int compare(Publication pPublication1,
					Publication pPublication2) {
				return pPublication1.getName().compareTo(
						pPublication2.getName());
			}
		});

		pRequest.setAttribute("publications", publications);

	}
}
