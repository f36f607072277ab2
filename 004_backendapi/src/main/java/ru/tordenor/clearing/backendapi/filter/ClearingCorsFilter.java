/*
 * Sets CORS response headers on every request before the rest of the filter chain runs. It echoes
 * the request's Origin only when CorsAllowedOriginsService accepts it, and answers OPTIONS
 * pre-flight requests itself with 200 instead of passing them on. Errors while building the
 * headers are logged and do not stop the request.
 */
package ru.tordenor.clearing.backendapi.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

import ru.tordenor.platform.utils.log.ExceptionUtils;

@Component
@Order(Ordered.HIGHEST_PRECEDENCE)
public class ClearingCorsFilter extends OncePerRequestFilter {

	private final Logger log = LoggerFactory.getLogger(this.getClass());

	private final String[] meth = new String[] {};
	private final String[] orig = new String[] {};
	private final String[] head = new String[] {};

	private final CorsAllowedOriginsService allowedOriginsService;

	public ClearingCorsFilter(CorsAllowedOriginsService allowedOriginsService) {
		this.allowedOriginsService = allowedOriginsService;
	}


	final String H_ACCESS_CONTROL_ALLOW_ORIGIN = "Access-Control-Allow-Origin";
	final String H_ACCESS_CONTROL_ALLOW_METHODS = "Access-Control-Allow-Methods";
	final String H_ACCESS_CONTROL_ALLOW_HEADERS = "Access-Control-Allow-Headers";
	final String H_ACCESS_CONTROL_ALLOW_CREDENTIALS = "Access-Control-Allow-Credentials";

	private void setHeaderValue(HttpServletResponse httpServletResponse, String headerName, String value) {
		httpServletResponse.setHeader(headerName, value);
		log.trace("cors filter -> set {} = {}", headerName, value);
	}

	@Override
	protected void doFilterInternal(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, FilterChain filterChain) throws ServletException, IOException {

		log.trace("cors filter -> url = {}{} ({})", httpServletRequest.getServletPath(), httpServletRequest.getRequestURI(), httpServletRequest.getMethod());

		try {
			// Access-Control-Allow-Origin echoes the request's Origin header when it is allowed
			String origin = httpServletRequest.getHeader("Origin");
			// A rejected or absent origin is replaced by a fixed placeholder, so the header never
			// repeats a refused origin. Origin stays null only when the Origin header is missing
			// and some configured pattern matches the empty string.
			origin = allowedOriginsService.isAllowedOrigin(origin) ? origin : "not-allowed-origin";
			log.trace("cors filter -> effectiveOrigin={}", origin);

			if (origin != null) {
				setHeaderValue(httpServletResponse, H_ACCESS_CONTROL_ALLOW_ORIGIN, origin);
				setHeaderValue(httpServletResponse, H_ACCESS_CONTROL_ALLOW_METHODS, "*");
				setHeaderValue(httpServletResponse, H_ACCESS_CONTROL_ALLOW_HEADERS, "*");
				setHeaderValue(httpServletResponse, H_ACCESS_CONTROL_ALLOW_CREDENTIALS, "true");

				log.trace("cors filter -> added ok");
			}
		} catch (Exception e) {
			log.error("cors filter -> {}", ExceptionUtils.getStackTrace(e));
		}

        // Just return from a pre-flight request.
		if ("OPTIONS".equals(httpServletRequest.getMethod())) {
			httpServletResponse.setStatus(HttpStatus.OK.value());
        }
        else {
            // Invoke the next filter in the chain.
            filterChain.doFilter(httpServletRequest, httpServletResponse);
        }
	}
}
