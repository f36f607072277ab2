/*
 * Plain mutable holder: setters are called by property binding, getters by the code that builds
 * connections, and nothing is validated, so an unset property leaves its field null. The tests
 * fill only URL, login and password before handing the settings to DataSourceConfig.
 */
package ru.tordenor.clearing.tester.config.settings;

/**
 * Bound from clearing-tester.database.*: the JDBC pool settings and, for psql, host and port.
 */
public class Database {

    private String url;

    private String login;

    private String password;

    private String databaseHost;

    /**
     * Held as text rather than a number, so binding does no numeric conversion here.
     */
    private String databasePort;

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

    public String getDatabaseHost() {
        return databaseHost;
    }

    public void setDatabaseHost(String databaseHost) {
        this.databaseHost = databaseHost;
    }

    public String getDatabasePort() {
        return databasePort;
    }

    public void setDatabasePort(String databasePort) {
        this.databasePort = databasePort;
    }
}
