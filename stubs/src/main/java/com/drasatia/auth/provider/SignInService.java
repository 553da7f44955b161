// Stand-in for the content engine's API: the sign-in provider's one-time codes and access tokens, kept in memory.
package com.drasatia.auth.provider;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A code is issued for an engine user picked on the authorize page and is good once, for ten
 * minutes, for the client and redirect URI it was issued to. Its token is good for an hour and
 * only for the kind ("oauth2" or "oauth") the authorize request asked for.
 */
public final class SignInService {
    static final int TOKEN_SECONDS = 3600;
    private static final int CODE_SECONDS = 600;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String[]> CODES = new HashMap<String, String[]>();
    private static final Map<String, String[]> TOKENS = new HashMap<String, String[]>();

    private SignInService() {
    }

    private static String random() {
        return new BigInteger(160, RANDOM).toString(36);
    }

    private static String expiry(int pSeconds) {
        return String.valueOf(System.currentTimeMillis() + pSeconds * 1000L);
    }

    /** A grant is {user name, kind, client id, redirect URI, expiry in ms}. */
    private static String[] live(Map<String, String[]> pGrants, String pKey) {
        String[] grant = pGrants.get(pKey);
        if (grant != null && Long.parseLong(grant[4]) < System.currentTimeMillis()) {
            pGrants.remove(pKey);
            return null;
        }
        return grant;
    }

    static synchronized String issueCode(String pUserName, String pKind, String pClientId, String pRedirectUri) {
        String code = random();
        CODES.put(code, new String[] {pUserName, pKind, pClientId, pRedirectUri, expiry(CODE_SECONDS)});
        return code;
    }

    /** The access token for a code, or null for an unknown, used or expired code or another client or redirect URI. */
    static synchronized String redeem(String pCode, String pClientId, String pRedirectUri) {
        String[] grant = live(CODES, pCode);
        CODES.remove(pCode);
        if (grant == null || !Objects.equals(grant[2], pClientId) || !Objects.equals(grant[3], pRedirectUri)) {
            return null;
        }
        String token = random();
        TOKENS.put(token, new String[] {grant[0], grant[1], grant[2], grant[3], expiry(TOKEN_SECONDS)});
        return token;
    }

    /** The user name a token of that kind was issued for, or null when it is unknown or expired. */
    public static synchronized String userOf(String pToken, String pKind) {
        String[] grant = live(TOKENS, pToken);
        return grant != null && grant[1].equals(pKind) ? grant[0] : null;
    }
}
