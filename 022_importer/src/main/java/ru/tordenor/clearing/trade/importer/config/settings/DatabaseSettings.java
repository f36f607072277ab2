/*
 * Plain holder of the external trade database's connection settings: driver, URL, login, password
 * and schema. Each value is stored and returned as given, with no checks or defaults, so any unset
 * field stays null.
 */
package ru.tordenor.clearing.trade.importer.config.settings;

/**
 * The external database that the trades are read from, bound from trade-importer.database.*.
 */
public class DatabaseSettings {
    private String driver;
    private String url;
    private String login;
    private String password;
    private String schema;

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

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }
}
