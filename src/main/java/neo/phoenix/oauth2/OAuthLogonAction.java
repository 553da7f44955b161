/*
 * Completes an OAuth (not OAuth2) logon by wrapping the access token left on the request in an
 * OAuthTokenCallbackHandler, naming "ece-oauth" as the login context.
 */
package neo.phoenix.oauth2;

import com.drasatia.auth.Realm;
import com.drasatia.auth.jaas.oauth.OAuthTokenCallbackHandler;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

import neo.phoenix.logon.LogonAction;
import neo.phoenix.logon.LogonForm;

import org.apache.commons.lang.StringUtils;

public class OAuthLogonAction extends LogonAction {

	@Override
	protected CallbackHandler createCallbackHandler(LogonForm pLogonForm,
			Realm pRealm, HttpServletRequest pRequest) throws LoginException {
		String accessToken = (String) pRequest.getAttribute("accessToken");
		
		// Blank covers null, empty and whitespace. The "error" request attribute becomes the
		// exception message, and that message is null if nothing stored one.
		if(StringUtils.isBlank(accessToken)) {
			throw new LoginException( (String) pRequest.getAttribute("error"));
		}else {
			// The session-hijack flag on the form is forced to "false" before the handler is
			// returned.
			pLogonForm.setHijackSession("false");
			
			return new OAuthTokenCallbackHandler(accessToken);	
		}
	}

	@Override
	protected String getLoginContext() {
		return "ece-oauth";
	}
}
