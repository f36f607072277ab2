package ru.tordenor.clearing.historyimdg.config.element;

/**
 * Settings of the PostgreSQL connection: the "imdg.hist.database.*" properties.
 */
public class DatabaseSettings {

    private String url;
    private String login;
    private String password;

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

}
