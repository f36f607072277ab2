package ru.tordenor.clearing.backendapi.security;

import org.keycloak.KeycloakPrincipal;
import org.keycloak.adapters.spi.KeycloakAccount;
import org.keycloak.adapters.springsecurity.token.KeycloakAuthenticationToken;
import org.springframework.security.core.Authentication;

/**
 * Извлечение логина пользователя из аутентификации Keycloak.
 */
public final class KeycloakUtils {

    private KeycloakUtils() {
    }

    /**
     * The same chain as the audit handlers: token, account, principal, access token. Null when the
     * caller is not authenticated by Keycloak (no or anonymous authentication).
     */
    public static String getUserNameFromAuthentication(Authentication authentication) {
        if (!(authentication instanceof KeycloakAuthenticationToken)) {
            return null;
        }
        KeycloakAccount details = (KeycloakAccount) authentication.getDetails();
        KeycloakPrincipal<?> principal = (KeycloakPrincipal<?>) details.getPrincipal();
        return principal.getKeycloakSecurityContext().getToken().getPreferredUsername();
    }
}
