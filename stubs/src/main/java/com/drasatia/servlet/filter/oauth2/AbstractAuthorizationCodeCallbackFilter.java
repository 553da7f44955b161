// Stand-in for the content engine's API: a filter that exchanges a sign-in provider's one-time code for an access token.
package com.drasatia.servlet.filter.oauth2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.drasatia.common.util.JSONMap;

import org.apache.log4j.Logger;

/**
 * Sits on the URL the provider sends the browser back to. Settings, each a filter init param, else
 * the system property "oauth2.<name>", else the default ("${port}" and "${context}" stand for this
 * request's local port and context path): tokenEndpoint (http://localhost:${port}${context}/oauth/token),
 * clientId (webstudio), clientSecret (webstudio-secret), redirectUri (this request's URL).
 */
public abstract class AbstractAuthorizationCodeCallbackFilter implements Filter {
    private static final Logger LOGGER = Logger.getLogger(AbstractAuthorizationCodeCallbackFilter.class);

    private FilterConfig mConfig;

    public void init(FilterConfig pConfig) {
        mConfig = pConfig;
    }

    public void destroy() {
    }

    protected abstract void failure(HttpServletRequest pRequest, HttpServletResponse pResponse, FilterChain pChain,
                                    int pStatusCode, String pReasonPhrase) throws IOException, ServletException;

    protected abstract void oneTimeCodeNotPresent(HttpServletRequest pRequest, HttpServletResponse pResponse,
                                                  FilterChain pChain) throws IOException, ServletException;

    protected abstract void success(HttpServletRequest pRequest, HttpServletResponse pResponse, JSONMap pAttributes,
                                    FilterChain pChain) throws IOException, ServletException;

    public void doFilter(ServletRequest pRequest, ServletResponse pResponse, FilterChain pChain)
        throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) pRequest;
        HttpServletResponse response = (HttpServletResponse) pResponse;
        String code = request.getParameter("code");
        if (code == null || code.length() == 0) {
            oneTimeCodeNotPresent(request, response, pChain);
            return;
        }
        String form = "grant_type=authorization_code&code=" + encode(code)
            + "&redirect_uri=" + encode(setting(request, "redirectUri", request.getRequestURL().toString()))
            + "&client_id=" + encode(setting(request, "clientId", "webstudio"))
            + "&client_secret=" + encode(setting(request, "clientSecret", "webstudio-secret"));
        JSONMap answer = null;
        int status;
        String reason;
        try {
            HttpURLConnection connection = (HttpURLConnection)
                new URL(setting(request, "tokenEndpoint", "http://localhost:${port}${context}/oauth/token")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            status = connection.getResponseCode();
            reason = connection.getResponseMessage();
            if (status == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    answer = new JSONMap(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
        catch (IOException e) {
            LOGGER.warn("Could not exchange the code for a token", e);
            status = HttpServletResponse.SC_BAD_GATEWAY;
            reason = e.getMessage();
        }
        if (answer == null) {
            LOGGER.info("The token endpoint refused the code: " + status + " " + reason);
            failure(request, response, pChain, status, reason);
        }
        else {
            success(request, response, answer, pChain);
        }
    }

    private String setting(HttpServletRequest pRequest, String pName, String pDefault) {
        String value = mConfig == null ? null : mConfig.getInitParameter(pName);
        if (value == null) {
            value = System.getProperty("oauth2." + pName, pDefault);
        }
        return value.replace("${port}", String.valueOf(pRequest.getLocalPort())).replace("${context}", pRequest.getContextPath());
    }

    private static String encode(String pText) {
        return URLEncoder.encode(pText, StandardCharsets.UTF_8);
    }
}
