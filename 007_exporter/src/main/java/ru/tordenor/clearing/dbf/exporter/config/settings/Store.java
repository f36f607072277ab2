package ru.tordenor.clearing.dbf.exporter.config.settings;

import java.util.Map;

/**
 * Bound from export-dbf-service.store: the SFTP server, the remote directory of each currency
 * (out-pay-val-dir.RUB=/RUB) and the local directory where the DBF files are written first.
 */
public class Store {
    private String serverIp;
    private int serverPort;
    private String user;
    private String password;
    private Map<String, String> outPayValDir;
    private String localTempDir;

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

    public Map<String, String> getOutPayValDir() {
        return outPayValDir;
    }

    public void setOutPayValDir(Map<String, String> outPayValDir) {
        this.outPayValDir = outPayValDir;
    }

    public String getLocalTempDir() {
        return localTempDir;
    }

    public void setLocalTempDir(String localTempDir) {
        this.localTempDir = localTempDir;
    }
}
