// Stand-in for the content engine's API: a sign-in provider (authorize page and token endpoint) for OAuth and OAuth 2 logons.
package com.drasatia.auth.provider;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.xredsys.api.Member;
import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;

import org.apache.commons.lang.StringEscapeUtils;
import org.noggit.JSONUtil;

/**
 * Mapped to "/oauth/*". GET .../authorize?client_id=&redirect_uri=&state=&kind=oauth2|oauth shows
 * the engine's users to pick (a relative redirect_uri is taken relative to this page); its form
 * posts back and is sent on to redirect_uri with code=... or error=access_denied, and state.
 * POST .../token with grant_type=authorization_code, code, client_id and redirect_uri answers
 * {"access_token", "token_type", "expires_in"}, or status 400 with {"error"}.
 */
public class SignInServlet extends HttpServlet {

    protected void doGet(HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException {
        if (!"/authorize".equals(pRequest.getPathInfo()) || pRequest.getParameter("redirect_uri") == null) {
            pResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        String redirect = new URL(new URL(pRequest.getRequestURL().toString()), pRequest.getParameter("redirect_uri")).toString();
        pResponse.setContentType("text/html; charset=UTF-8");
        PrintWriter out = pResponse.getWriter();
        out.println("<html><head><title>Sign in</title></head><body><h1>Sign in</h1>");
        out.println("<form method=\"post\" action=\"" + html(pRequest.getRequestURI()) + "\">");
        out.println(hidden("redirect_uri", redirect) + hidden("client_id", pRequest.getParameter("client_id"))
            + hidden("state", pRequest.getParameter("state")) + hidden("kind", pRequest.getParameter("kind")));
        out.println("<p><label>User <select name=\"user\">");
        for (Rec person : Store.get().find(Store.PERSON, p -> p.s("userName") != null && p.s("userName").length() > 0)) {
            out.println("<option value=\"" + html(person.s("userName")) + "\">" + html(person.s("userName")) + " ("
                + html(((Member) Store.get().view(Store.PERSON, person.i("id"))).getName()) + ")</option>");
        }
        out.println("</select></label></p>");
        out.println("<p><input type=\"submit\" name=\"allow\" value=\"Sign in\"> <input type=\"submit\" name=\"refuse\" value=\"Refuse\"></p>");
        out.println("</form></body></html>");
    }

    protected void doPost(HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException {
        if ("/authorize".equals(pRequest.getPathInfo()) && pRequest.getParameter("redirect_uri") != null) {
            authorize(pRequest, pResponse);
        }
        else if ("/token".equals(pRequest.getPathInfo())) {
            token(pRequest, pResponse);
        }
        else {
            pResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    private void authorize(HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException {
        String redirect = pRequest.getParameter("redirect_uri");
        String user = pRequest.getParameter("user");
        String answer;
        if (pRequest.getParameter("refuse") != null) {
            answer = "error=access_denied";
        }
        else if (user != null && Store.get().first(Store.PERSON, p -> user.equals(p.s("userName"))) != null) {
            String kind = pRequest.getParameter("kind");
            answer = "code=" + encode(SignInService.issueCode(user, kind == null || kind.length() == 0 ? "oauth2" : kind,
                pRequest.getParameter("client_id"), redirect));
        }
        else {
            pResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, "No such user: " + user);
            return;
        }
        String state = pRequest.getParameter("state");
        if (state != null && state.length() > 0) {
            answer += "&state=" + encode(state);
        }
        pResponse.sendRedirect(redirect + (redirect.contains("?") ? "&" : "?") + answer);
    }

    private void token(HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException {
        Map<String, Object> answer = new HashMap<String, Object>();
        String token = "authorization_code".equals(pRequest.getParameter("grant_type"))
            ? SignInService.redeem(pRequest.getParameter("code"), pRequest.getParameter("client_id"), pRequest.getParameter("redirect_uri"))
            : null;
        if (token == null) {
            pResponse.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            answer.put("error", "invalid_grant");
        }
        else {
            answer.put("access_token", token);
            answer.put("token_type", "bearer");
            answer.put("expires_in", SignInService.TOKEN_SECONDS);
        }
        pResponse.setContentType("application/json; charset=UTF-8");
        pResponse.getWriter().print(JSONUtil.toJSON(answer, -1));
    }

    private static String hidden(String pName, String pValue) {
        return pValue == null ? "" : "<input type=\"hidden\" name=\"" + pName + "\" value=\"" + html(pValue) + "\">";
    }

    private static String html(String pText) {
        return StringEscapeUtils.escapeHtml(pText);
    }

    private static String encode(String pText) {
        return URLEncoder.encode(pText, StandardCharsets.UTF_8);
    }
}
