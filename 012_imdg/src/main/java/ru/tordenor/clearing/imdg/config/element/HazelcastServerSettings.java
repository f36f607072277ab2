/*
 * Holds the member's name, credentials, listen port, cluster member list, backup count and
 * database sync interval as getter and setter pairs for a property binder.
 */
package ru.tordenor.clearing.imdg.config.element;

import java.util.List;

/**
 * Settings of the Hazelcast member: the "imdg.hazelcast.*" properties.
 */
public class HazelcastServerSettings {

    private String instanceName;
    private String login;
    private String password;
    /**
     * An unset port or sync interval reads as 0, since both are primitive ints.
     */
    private int listenPort;
    /**
     * Null until set; the setter keeps the caller's list itself, so later changes to that list
     * show through here.
     */
    private List<String> clusterMembers;
    /**
     * Boxed Integer, unlike the other numbers, so an unset backup count stays null and can be told
     * apart from an explicit 0.
     */
    private Integer backupCount;
    private int dbSyncSeconds;

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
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

    public int getListenPort() {
        return listenPort;
    }

    public void setListenPort(int listenPort) {
        this.listenPort = listenPort;
    }

    public List<String> getClusterMembers() {
        return clusterMembers;
    }

    public void setClusterMembers(List<String> clusterMembers) {
        this.clusterMembers = clusterMembers;
    }

    public Integer getBackupCount() {
        return backupCount;
    }

    public void setBackupCount(Integer backupCount) {
        this.backupCount = backupCount;
    }

    public int getDbSyncSeconds() {
        return dbSyncSeconds;
    }

    public void setDbSyncSeconds(int dbSyncSeconds) {
        this.dbSyncSeconds = dbSyncSeconds;
    }

}
