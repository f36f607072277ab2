/*
 * Holder for the database connection settings: driver, URL, user name and password, each filled
 * through its setter by whatever binds the configuration. There are no defaults or checks, so any
 * value left unset stays null.
 */
package ru.tordenor.clearing.registry.conf.properties;

/**
 * Подключение к БД (registry-service.db-clearing.*).
 */
public class DBProperties {
    private String driver;
    private String url;
    private String username;
    private String password;

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
