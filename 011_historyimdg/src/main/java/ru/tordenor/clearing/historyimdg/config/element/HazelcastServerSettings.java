package ru.tordenor.clearing.historyimdg.config.element;

import java.util.List;

/**
 * Settings of the history Hazelcast member: the "imdg.hist.hazelcast.*" properties.
 */
public class HazelcastServerSettings {

    private String login;
    private String password;
    private int listenPort;
    private List<String> clusterMembers;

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

}
