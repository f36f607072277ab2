/*
 * Binds the properties prefixed with imdg, from application.properties in the directory named by
 * spring.config.location, into two nested sections. DbConnectionConfig reads the database section
 * (imdg.database.*), while HazelcastConfiguration and PoolMapConfigs read the hazelcast section
 * (imdg.hazelcast.*).
 */
package ru.tordenor.clearing.imdg.config.element;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

@Component
@PropertySource("file:${spring.config.location}/application.properties")
@ConfigurationProperties(value = "imdg")
public class ImdgSettings {

    private HazelcastServerSettings hazelcast;
    private DatabaseSettings database;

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

}
