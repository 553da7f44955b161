/*
 * Handles the outcome of an OAuth2 authorization-code exchange by storing it as a request
 * attribute and always passing the request on down the filter chain, never ending it with its own
 * response. Success stores the "access_token" value as "accessToken", while failure and a missing
 * code store an "error" text; the logon actions in this package read these attributes.
 */
package neo.phoenix.oauth2;

import com.drasatia.common.util.JSONMap;
import com.drasatia.servlet.filter.oauth2.AbstractAuthorizationCodeCallbackFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebStudioAuthorizationCodeCallbackFilter extends AbstractAuthorizationCodeCallbackFilter {

	protected void failure(HttpServletRequest pRequest, HttpServletResponse pResponse, FilterChain pFilterChain, int pStatusCode, String pReasonPhrase) throws IOException, ServletException {
		// The reason phrase is kept, and the status code is not passed on.
		pRequest.setAttribute("error", pReasonPhrase);
		pFilterChain.doFilter(pRequest, pResponse);
	}
	
	protected void oneTimeCodeNotPresent(HttpServletRequest pRequest, HttpServletResponse pResponse, FilterChain pFilterChain) throws IOException, ServletException {
		// The error text is copied from the request's "error" parameter, so it is null when that
		// parameter is absent.
		pRequest.setAttribute("error", pRequest.getParameter("error"));
		pFilterChain.doFilter(pRequest, pResponse);
	}

	protected void success(HttpServletRequest pRequest, HttpServletResponse pResponse, JSONMap pAttributes, FilterChain pFilterChain) throws IOException, ServletException {
		pRequest.setAttribute("accessToken", pAttributes.getAsString("access_token"));
		pFilterChain.doFilter(pRequest, pResponse);
	}
}
