/*
 * Settings holder for an SFTP upload target: host, port, login, password and output directory,
 * each a private field with a getter and setter so a configuration binder can fill it; there are
 * no defaults or checks here.
 */
package ru.tordenor.clearing.lim.exporter.config.settings;

/**
 * The SFTP server that the limit files are uploaded to, bound from export-lim-service.store.*.
 */
public class Store {
    private String serverIp;
    /**
     * A primitive int, so it reads 0 until set, not null.
     */
    private int serverPort;
    private String user;
    private String password;
    /**
     * Remote directory path kept exactly as given; nothing in this class trims or normalises it.
     */
    private String outDir;

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOutDir() {
        return outDir;
    }

    public void setOutDir(String outDir) {
        this.outDir = outDir;
    }
}
