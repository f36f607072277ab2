package ru.tordenor.platform.imdg.iml.hazelcast.config;

/**
 * Client settings of a program that reaches the data grid (the {@code hazelcast} section of its settings).
 */
public class HazelcastClientParams {

    /**
     * Member addresses, comma separated, for example {@code localhost:5701}.
     */
    private String clusterMembers;
    /**
     * Cluster group name.
     */
    private String login;
    /**
     * Cluster group password.
     */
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
