// Stand-in for the content engine's API: hands an OAuth access token to a login module.
package com.drasatia.auth.jaas.oauth;

import com.drasatia.auth.jaas.oauth2.OAuth2TokenCallbackHandler;

/** Answers the same callback as the OAuth 2 handler; the JAAS entry "ece-oauth" takes only OAuth tokens. */
public class OAuthTokenCallbackHandler extends OAuth2TokenCallbackHandler {

    public OAuthTokenCallbackHandler(String pToken) {
        super(pToken);
    }
}
