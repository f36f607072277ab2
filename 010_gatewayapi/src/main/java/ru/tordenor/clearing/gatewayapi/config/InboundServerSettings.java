package ru.tordenor.clearing.gatewayapi.config;

/**
 * The exchange's gateway that outbound requests are posted to (gateway-api.inbound-server.*):
 * http(s)://host:port/pathLOCM.
 */
public class InboundServerSettings {

    private String host;

    private Integer port;

    private Boolean enableSsl;

    private String pathLOCM;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Boolean getEnableSsl() {
        return enableSsl;
    }

    public void setEnableSsl(Boolean enableSsl) {
        this.enableSsl = enableSsl;
    }

    public String getPathLOCM() {
        return pathLOCM;
    }

    public void setPathLOCM(String pathLOCM) {
        this.pathLOCM = pathLOCM;
    }
}
