package ru.tordenor.platform.utils.config;

import java.util.Map;

/**
 * Settings of an SFTP server that files are fetched from (bound from properties such as
 * {@code ...store.sftp-in.server-ip}, {@code server-port}, {@code user}, {@code password}, {@code sftp-src-dir},
 * {@code sftp-src-pay-val-dir.<CURRENCY>=<dir>}).
 */
public class SftpInboundFolderSetting {

    private String serverIp;
    private int serverPort = 22;
    private String user;
    private String password;
    /** Remote directory whose files are fetched. */
    private String sftpSrcDir;
    /** Remote directories to scan, by currency (pay_val) code. */
    private Map<String, String> sftpSrcPayValDir;

    public String getServerIp() { return serverIp; }
    public void setServerIp(String serverIp) { this.serverIp = serverIp; }
    public int getServerPort() { return serverPort; }
    public void setServerPort(int serverPort) { this.serverPort = serverPort; }
    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getSftpSrcDir() { return sftpSrcDir; }
    public void setSftpSrcDir(String sftpSrcDir) { this.sftpSrcDir = sftpSrcDir; }
    public Map<String, String> getSftpSrcPayValDir() { return sftpSrcPayValDir; }
    public void setSftpSrcPayValDir(Map<String, String> sftpSrcPayValDir) { this.sftpSrcPayValDir = sftpSrcPayValDir; }
}
