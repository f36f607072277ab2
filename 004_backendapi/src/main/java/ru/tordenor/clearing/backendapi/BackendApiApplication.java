/*
 * Starts the Spring Boot backend either as a standalone process through main or as a WAR booted by
 * a servlet container through the servlet initializer, and in both paths sets the
 * keycloak.configurationFile system property to the classpath keycloak.json before the application
 * context is built.
 */
package ru.tordenor.clearing.backendapi;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.web.context.WebApplicationContext;

@SpringBootApplication
public class BackendApiApplication extends SpringBootServletInitializer {

    public static void main(String[] args) {
        // Must run before SpringApplication is created so the property is already visible while
        // the context starts.
        setKeycloakConfigFile();
        SpringApplication app = new SpringApplication(BackendApiApplication.class);
        app.run(args);
    }

    @Override
    public void onStartup(ServletContext servletContext) throws ServletException {
        super.onStartup(servletContext);
    }

    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
        // Repeated here because main is not called when a servlet container boots the WAR.
        setKeycloakConfigFile();
        return builder.sources(BackendApiApplication.class);
    }

    @Override
    protected WebApplicationContext run(SpringApplication application) {
        return super.run(application);
    }

    private static void setKeycloakConfigFile() {
        System.setProperty("keycloak.configurationFile", "classpath:keycloak.json");
    }

}
