/*
 * Runs after a successful login: it pulls the username, roles and token claims out of a Keycloak
 * authentication and, for privileged roles only, hands them to UserAuthProcessor to publish an
 * audit event. Failures in extraction or publishing are logged and swallowed, and the response is
 * given status 200 rather than a redirect.
 */
package ru.tordenor.clearing.backendapi.security.handlers;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.keycloak.KeycloakPrincipal;
import org.keycloak.adapters.spi.KeycloakAccount;
import org.keycloak.adapters.springsecurity.token.KeycloakAuthenticationToken;
import org.keycloak.representations.AccessToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.backendapi.service.UserAuthProcessor;
import ru.tordenor.platform.enumeration.UserRole;
import ru.tordenor.platform.utils.log.ExceptionUtils;

@Service
public class AuthAuditSuccessLoginHandler implements AuthenticationSuccessHandler {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    private final UserAuthProcessor userAutoCreation;

    @Autowired
    public AuthAuditSuccessLoginHandler(UserAuthProcessor userAutoCreation) {
        this.userAutoCreation = userAutoCreation;
    }

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) {
        try {
            // Each cast assumes a Keycloak-backed login; any other Authentication type throws
            // ClassCastException, which the catch below logs, so no event is sent.
            KeycloakAuthenticationToken auth = (KeycloakAuthenticationToken) authentication;
            KeycloakAccount details = (KeycloakAccount) auth.getDetails();
            KeycloakPrincipal<?> principal = (KeycloakPrincipal<?>) details.getPrincipal();
            String username = principal.getKeycloakSecurityContext()
                    .getToken().getPreferredUsername();
            Set<String> roles = details.getRoles();
            // Only the Admin, Security and Superviser role keys trigger an event; a user with none
            // of them logs in without any audit message.
            if(roles.contains(UserRole.Admin.getKey()) ||
                    roles.contains(UserRole.Security.getKey()) ||
                    roles.contains(UserRole.Superviser.getKey())) {
                AccessToken token = principal.getKeycloakSecurityContext().getToken();
                // Addresses are read only when a request is present, otherwise null is passed on.
                String clientIp = (request != null) ? request.getRemoteAddr() : null;
                String serverIp = (request != null) ? request.getLocalAddr() : null;
                userAutoCreation.sendAuthSuccessEvent(username, roles, clientIp, serverIp,
                        token.getEmail(), token.getGivenName(), token.getFamilyName(), token.getMiddleName());
            }
        } catch (Throwable e) {
            log.error(ExceptionUtils.getStackTrace(e));
        }
        // Set after the try block so the login answer stays 200 even when auditing fails.
        response.setStatus(HttpStatus.OK.value());
    }
}
