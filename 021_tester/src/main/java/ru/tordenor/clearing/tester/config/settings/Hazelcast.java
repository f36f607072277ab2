/*
 * Plain mutable holder filled by property binding; the values are stored as given and none is
 * parsed or checked, so an absent property leaves its field null and clusterMembers is not split
 * into several addresses here.
 */
package ru.tordenor.clearing.tester.config.settings;

/**
 * Bound from clearing-tester.hazelcast.*: one cluster member (host:port) and the group name and password.
 */
public class Hazelcast {

    private String clusterMembers;

    private String login;

    private String password;

    public String getClusterMembers() {
        return clusterMembers;
    }

    public void setClusterMembers(String clusterMembers) {
        this.clusterMembers = clusterMembers;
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
