/*
 * Plain mutable holder: scalar connection values sit beside three nested SftpFileKind groups, each
 * bound from its own sub-prefix (dbf, swt, xml), and the accessors only store and return.
 */
package ru.tordenor.clearing.tester.config.settings;

/**
 * Bound from clearing-tester.sftp.*: the server and, per file kind, the importer in-dir and the exporter out-dir.
 */
public class Sftp {

    private String serverIp;

    /**
     * A primitive int, so an absent port stays 0 instead of null, and a non-numeric value fails at
     * binding.
     */
    private int serverPort;

    private String user;

    private String password;

    /**
     * Each kind group stays null when its sub-prefix is missing, so a chained read such as
     * getDbf().getImporter() would then throw.
     */
    private SftpFileKind dbf;

    private SftpFileKind swt;

    private SftpFileKind xml;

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

    public SftpFileKind getDbf() {
        return dbf;
    }

    public void setDbf(SftpFileKind dbf) {
        this.dbf = dbf;
    }

    public SftpFileKind getSwt() {
        return swt;
    }

    public void setSwt(SftpFileKind swt) {
        this.swt = swt;
    }

    public SftpFileKind getXml() {
        return xml;
    }

    public void setXml(SftpFileKind xml) {
        this.xml = xml;
    }
}
