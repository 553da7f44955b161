/*
 * Runs the sign-in service's authorization flow in one browser session, with OAuth 2 and with
 * OAuth. It expects the logon action named as redirect_uri to log the chosen seeded user on, or to
 * report a failed logon when the user refuses or a forged code arrives. Redirects are followed, so
 * the final body is the page the logon action leads to.
 */
package neo.phoenix.oauth2;

import static org.junit.Assert.assertTrue;

import neo.phoenix.it.WebClient;

import org.junit.Test;

/** Logging on through the sign-in service, with OAuth 2 and with OAuth. */
public class OAuthLogonIT
{
    /**
     * kind selects the protocol, logonAction is the path the service returns to, and button is
     * posted as the name of the pressed button with a dummy value.
     */
    private static String signIn(WebClient client, String kind, String logonAction, String button) throws Exception
    {
        String authorize = "/oauth/authorize?response_type=code&client_id=webstudio&state=s&kind=" + kind
            + "&redirect_uri=" + logonAction;
        assertTrue(client.get("/logon/logon.jsp").body().contains("redirect_uri=" + logonAction));
        assertTrue(client.get(authorize).body().contains("walter"));
        // Here redirect_uri is the full URL, while the GET above used only the path.
        return client.post("/oauth/authorize", "redirect_uri", WebClient.BASE + logonAction, "client_id", "webstudio",
                           "state", "s", "kind", kind, "user", "walter", button, "x").body();
    }

    @Test
    public void oauth2SignInLogsTheChosenUserOn() throws Exception
    {
        String menu = signIn(new WebClient(), "oauth2", "/oauth2Logon.do", "allow");
        assertTrue(menu, menu.contains("Logged on as Walter"));
    }

    @Test
    public void oauthSignInLogsTheChosenUserOn() throws Exception
    {
        String menu = signIn(new WebClient(), "oauth", "/oauthLogon.do", "allow");
        assertTrue(menu, menu.contains("Logged on as Walter"));
    }

    @Test
    public void aRefusedSignInShowsTheLogonFailure() throws Exception
    {
        WebClient client = new WebClient();
        assertTrue(signIn(client, "oauth2", "/oauth2Logon.do", "refuse").contains("Log on failed"));
        // A code the service never issued must also end in a failed logon.
        assertTrue(client.get("/oauth2Logon.do?code=forged").body().contains("Log on failed"));
    }
}
