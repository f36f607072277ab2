/*
 * Holds connection settings bound from properties under the prefix imdg.hist, read from
 * application.properties in the directory given by spring.config.location. The nested groups
 * hazelcast, database and debugServer map onto the three fields, and the configuration classes
 * read them through the getters.
 */
package ru.tordenor.clearing.historyimdg.config.element;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

/**
 * Настройки подключений
 */
@Component
@PropertySource(value="file:${spring.config.location}/application.properties")
@ConfigurationProperties("imdg.hist")
public class ImdgSettings {
        /**
         * Bound from imdg.hist.hazelcast.* properties; it stays null when no such property is set.
         */
        private HazelcastServerSettings hazelcast;
        /**
         * Bound from imdg.hist.database.*, and read by the database pool configuration.
         */
        private DatabaseSettings database;
        /**
         * Bound from imdg.hist.debug-server.* (or debugServer.*).
         */
        private ControllerSettings debugServer;

    public HazelcastServerSettings getHazelcast() {
        return hazelcast;
    }

    public void setHazelcast(HazelcastServerSettings hazelcast) {
        this.hazelcast = hazelcast;
    }

    public DatabaseSettings getDatabase() {
        return database;
    }

    public void setDatabase(DatabaseSettings database) {
        this.database = database;
    }

    public ControllerSettings getDebugServer() {
        return debugServer;
    }

    public void setDebugServer(ControllerSettings debugServer) {
        this.debugServer = debugServer;
    }
}
