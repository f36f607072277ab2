/*
 * Builds Spring Security on the Keycloak adapter base class. configureGlobal installs the Keycloak
 * provider. The processing-filter bean gets the login handler, and configure attaches the logout
 * handler and sets the per-path rules. The four FilterRegistrationBean methods receive the
 * adapter's filters as beans and switch off their servlet registration. Session authentication
 * registers sessions in a registry created inside the strategy itself.
 */
package ru.tordenor.clearing.backendapi.security;

import org.keycloak.adapters.springsecurity.KeycloakConfiguration;
import org.keycloak.adapters.springsecurity.authentication.KeycloakAuthenticationProvider;
import org.keycloak.adapters.springsecurity.config.KeycloakWebSecurityConfigurerAdapter;
import org.keycloak.adapters.springsecurity.filter.KeycloakAuthenticatedActionsFilter;
import org.keycloak.adapters.springsecurity.filter.KeycloakAuthenticationProcessingFilter;
import org.keycloak.adapters.springsecurity.filter.KeycloakPreAuthActionsFilter;
import org.keycloak.adapters.springsecurity.filter.KeycloakSecurityContextRequestFilter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.core.session.SessionRegistryImpl;
import org.springframework.security.web.authentication.session.RegisterSessionAuthenticationStrategy;
import org.springframework.security.web.authentication.session.SessionAuthenticationStrategy;

import ru.tordenor.clearing.backendapi.config.element.BackendApiSettings;
import ru.tordenor.clearing.backendapi.security.handlers.AuthAuditSuccessLoginHandler;
import ru.tordenor.clearing.backendapi.security.handlers.LogoutAuditSuccessHandler;

/**
 * Spring Security through the Keycloak adapter (classpath keycloak.json): the Keycloak provider
 * authenticates bearer tokens and interactive logins; the login and logout audit handlers send
 * their events. Ping, anonymous, swagger and OPTIONS stay open; the rest needs a login unless
 * backend-api.security.authorization-disabled is set.
 */
@KeycloakConfiguration
public class KeycloakSecurityConfig extends KeycloakWebSecurityConfigurerAdapter {

    /**
     * Read only in configure, while the security chain is being built.
     */
    @Autowired
    private BackendApiSettings settings;

    @Autowired
    private AuthAuditSuccessLoginHandler loginHandler;

    @Autowired
    private LogoutAuditSuccessHandler logoutHandler;

    /**
     * Spring calls this autowired method while building the authentication manager.
     * keycloakAuthenticationProvider comes from the base class.
     */
    @Autowired
    public void configureGlobal(AuthenticationManagerBuilder auth) {
        KeycloakAuthenticationProvider provider = keycloakAuthenticationProvider();
        auth.authenticationProvider(provider);
    }

    @Bean
    @Override
    protected SessionAuthenticationStrategy sessionAuthenticationStrategy() {
        // The SessionRegistryImpl is created here rather than as a bean, so only this strategy
        // holds the registered sessions.
        return new RegisterSessionAuthenticationStrategy(new SessionRegistryImpl());
    }

    @Bean
    @Override
    public KeycloakAuthenticationProcessingFilter keycloakAuthenticationProcessingFilter() throws Exception {
        // Reuses the base class's filter and swaps only its success handler, so each successful
        // Keycloak authentication reaches loginHandler.
        KeycloakAuthenticationProcessingFilter filter = super.keycloakAuthenticationProcessingFilter();
        filter.setAuthenticationSuccessHandler(loginHandler);
        return filter;
    }

    // The Keycloak filters run inside the Spring Security chain only, not a second time as servlet filters.
    @Bean
    public FilterRegistrationBean<KeycloakAuthenticationProcessingFilter> keycloakAuthenticationProcessingFilterRegistration(
            KeycloakAuthenticationProcessingFilter filter) {
        FilterRegistrationBean<KeycloakAuthenticationProcessingFilter> registration = new FilterRegistrationBean<>(filter);
        // Spring Boot registers every Filter bean as a servlet filter by default.
        // setEnabled(false) cancels that for this filter while keeping the bean.
        registration.setEnabled(false);
        return registration;
    }

    @Bean
    public FilterRegistrationBean<KeycloakPreAuthActionsFilter> keycloakPreAuthActionsFilterRegistration(
            KeycloakPreAuthActionsFilter filter) {
        FilterRegistrationBean<KeycloakPreAuthActionsFilter> registration = new FilterRegistrationBean<>(filter);
        // Disabled for the same reason as the processing filter.
        registration.setEnabled(false);
        return registration;
    }

    @Bean
    public FilterRegistrationBean<KeycloakAuthenticatedActionsFilter> keycloakAuthenticatedActionsFilterBean(
            KeycloakAuthenticatedActionsFilter filter) {
        FilterRegistrationBean<KeycloakAuthenticatedActionsFilter> registration = new FilterRegistrationBean<>(filter);
        // Disabled for the same reason as the processing filter.
        registration.setEnabled(false);
        return registration;
    }

    @Bean
    public FilterRegistrationBean<KeycloakSecurityContextRequestFilter> keycloakSecurityContextRequestFilterBean(
            KeycloakSecurityContextRequestFilter filter) {
        // Disabled for the same reason as the processing filter.
        FilterRegistrationBean<KeycloakSecurityContextRequestFilter> registration = new FilterRegistrationBean<>(filter);
        registration.setEnabled(false);
        return registration;
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // Must run first: the base class installs its filters and logout handling, and the calls
        // below adjust that setup.
        super.configure(http);
        // With CSRF off, writes carrying a bearer token need no CSRF token.
        http.csrf().disable();
        // Changes only the success handler of the logout the base class configured.
        http.logout().logoutSuccessHandler(logoutHandler);
        // Boolean.TRUE.equals treats a null setting as false, so only an explicit true opens every
        // path. The return skips the path rules below.
        if (Boolean.TRUE.equals(settings.getSecurity().getAuthorizationDisabled())) {
            http.authorizeRequests().anyRequest().permitAll();
            return;
        }
        // Matchers are tried in order and the first match wins. OPTIONS on any path passes so a
        // CORS preflight, which carries no token, is answered. anyRequest must stay last.
        http.authorizeRequests()
                .antMatchers(HttpMethod.OPTIONS, "/**").permitAll()
                .antMatchers("/system/ping", "/anonymous/**", "/swagger-ui.html", "/swagger-resources/**",
                        "/v2/api-docs", "/webjars/**").permitAll()
                .anyRequest().authenticated();
    }
}
