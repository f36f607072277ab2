package ru.tordenor.platform.utils.config;

/**
 * Settings of an SFTP server that files are put to (bound from properties such as
 * {@code ...sftp-out.server-ip}, {@code server-port}, {@code user}, {@code password}, {@code sftp-out-dir}).
 */
public class SftpOutboundFolderSetting {

    private String serverIp;
    private int serverPort = 22;
    private String user;
    private String password;
    /** Remote directory that files are written to. */
    private String sftpOutDir;

    public String getServerIp() { return serverIp; }
    public void setServerIp(String serverIp) { this.serverIp = serverIp; }
    public int getServerPort() { return serverPort; }
    public void setServerPort(int serverPort) { this.serverPort = serverPort; }
    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getSftpOutDir() { return sftpOutDir; }
    public void setSftpOutDir(String sftpOutDir) { this.sftpOutDir = sftpOutDir; }
}
