/*
 * Wraps each inbound HTTP request in a CachedHttpServletRequest, logs its path and body at debug
 * level, and passes the wrapper rather than the original request down the filter chain.
 */
package ru.tordenor.clearing.gatewayapi.config.filters;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Highest precedence puts this filter ahead of the others, so later filters and controllers
 * receive the wrapper.
 */
@Order(Ordered.HIGHEST_PRECEDENCE)
@Component
@WebFilter(filterName = "RequestCachingFilter", urlPatterns = {"/*"})
public class RequestCachingFilter extends OncePerRequestFilter {

    private final Logger log = LoggerFactory.getLogger(getClass());

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        // The body is read below for logging and this same wrapper is then forwarded, so
        // downstream code depends on the wrapper serving the body again.
        CachedHttpServletRequest cachedHttpServletRequest = new CachedHttpServletRequest(request);

        log.debug("Received inbound message by URI: {}", request.getPathInfo());
        // This consumes the wrapper's input stream once; the request must be the wrapper, not the
        // original, or the body would already be spent.
        log.debug("Request data's inbound message: " + StreamUtils.copyToString(cachedHttpServletRequest.getInputStream(), StandardCharsets.UTF_8));

        filterChain.doFilter(cachedHttpServletRequest, response);
    }
}
