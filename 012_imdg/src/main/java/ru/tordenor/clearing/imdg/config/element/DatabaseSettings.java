/*
 * Holds the database URL, credentials and pool bounds as plain getter and setter pairs for a
 * property binder to fill.
 */
package ru.tordenor.clearing.imdg.config.element;

/**
 * Settings of the PostgreSQL connection pool: the "imdg.database.*" properties.
 */
public class DatabaseSettings {

    private String url;
    private String login;
    private String password;
    /**
     * Pool bounds are primitive ints, so a property left unset reads as 0 rather than null.
     */
    private int minPoolSize;
    private int maxPoolSize;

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

    public int getMinPoolSize() {
        return minPoolSize;
    }

    public void setMinPoolSize(int minPoolSize) {
        this.minPoolSize = minPoolSize;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

}
