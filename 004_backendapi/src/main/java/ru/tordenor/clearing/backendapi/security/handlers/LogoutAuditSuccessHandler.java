/*
 * Runs after a successful logout: it reads the preferred username from the Keycloak
 * authentication, asks UserAuthProcessor to publish a logout event, then lets the parent class
 * answer with status 200. Unlike the login handler, it sends the event for every user whatever
 * their roles.
 */
package ru.tordenor.clearing.backendapi.security.handlers;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.keycloak.KeycloakPrincipal;
import org.keycloak.adapters.spi.KeycloakAccount;
import org.keycloak.adapters.springsecurity.token.KeycloakAuthenticationToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.HttpStatusReturningLogoutSuccessHandler;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.backendapi.service.UserAuthProcessor;
import ru.tordenor.platform.utils.log.ExceptionUtils;

@Service
public class LogoutAuditSuccessHandler extends HttpStatusReturningLogoutSuccessHandler {

    private final UserAuthProcessor logoutEventSender;
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    @Autowired
    public LogoutAuditSuccessHandler(UserAuthProcessor logoutEventSender) {
        // The parent writes this status instead of redirecting after logout.
        super(HttpStatus.OK);
        this.logoutEventSender = logoutEventSender;
    }

    @Override
    public void onLogoutSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException {
        // Any cast or sending failure, including a non-Keycloak or null authentication, is logged
        // and swallowed so the logout response is still written.
        try {
            KeycloakAuthenticationToken auth = (KeycloakAuthenticationToken) authentication;
            KeycloakAccount details = (KeycloakAccount) auth.getDetails();
            String username = ((KeycloakPrincipal)details
                    .getPrincipal())
                    .getKeycloakSecurityContext()
                    .getToken().getPreferredUsername();
            logoutEventSender.sendLogoutSuccessEvent(username);
        } catch (Throwable e) {
            log.error(ExceptionUtils.getStackTrace(e));
        }
        // Called outside the try so the 200 response is produced even when the event could not be
        // sent.
        super.onLogoutSuccess(request, response, authentication);
    }
}
