/*
 * Assembles the Hazelcast member configuration from the hazelcast section of ImdgSettings and the
 * map configurations produced by PoolMapConfigs, then starts an embedded member from it. Because
 * the instance bean takes Config as a parameter, Spring builds the configuration first. Discovery
 * uses only the listed TCP/IP members, with multicast and the management center turned off. The
 * fixed company maps are added before the automatically configured ones.
 */
package ru.tordenor.clearing.imdg.config;

import com.hazelcast.config.Config;
import com.hazelcast.config.GroupConfig;
import com.hazelcast.config.JoinConfig;
import com.hazelcast.config.ManagementCenterConfig;
import com.hazelcast.config.MapConfig;
import com.hazelcast.config.MulticastConfig;
import com.hazelcast.config.NetworkConfig;
import com.hazelcast.config.TcpIpConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.tordenor.clearing.imdg.config.element.HazelcastServerSettings;
import ru.tordenor.clearing.imdg.config.element.ImdgSettings;

/**
 * Конфигурация сервера Hazelcast
 * 
 */
@Configuration
public class HazelcastConfiguration {

    private final PoolMapConfigs poolMapConfigs;
    private final HazelcastServerSettings hzSettings;

    @Autowired
    public HazelcastConfiguration(PoolMapConfigs poolMapConfigs, ImdgSettings imdgSettings) {
        this.poolMapConfigs = poolMapConfigs;
        this.hzSettings = imdgSettings.getHazelcast();
    }


    /**
     * The member is started when this bean is created; the explicit name lets other beans select
     * this instance by qualifier.
     */
    @Bean(value = "hazelcastInstanceImdg")
    public HazelcastInstance hazelcastServerInstance(Config config) {
        return Hazelcast.newHazelcastInstance(config);
    }

    @Bean
    public Config hazelCastConfig() {
        Config config = new Config();

        // Members join the same cluster only when they share this group name and password, taken
        // from the login and password settings.
        config.setInstanceName(hzSettings.getInstanceName());
        config.setGroupConfig(
                new GroupConfig().setName(hzSettings.getLogin()).setPassword(hzSettings.getPassword()));
        config.setManagementCenterConfig(new ManagementCenterConfig().setEnabled(false));
        // The shutdown hook lets the member leave the cluster cleanly on JVM exit, and the slf4j
        // setting routes Hazelcast logs through the application's logging.
        config.setProperty("hazelcast.shutdownhook.enabled", "true");
        config.setProperty("hazelcast.logging.type", "slf4j");
        config.setProperty("hazelcast.operation.call.timeout.millis", "600000");// 10min

        // The member listens on the configured port and joins by contacting the configured member
        // addresses directly.
        config.setNetworkConfig(new NetworkConfig().setPort(hzSettings.getListenPort())
                .setJoin(new JoinConfig().setMulticastConfig(new MulticastConfig().setEnabled(false))
                        .setTcpIpConfig(new TcpIpConfig().setEnabled(true)
                                .setMembers(hzSettings.getClusterMembers()))));

        config.addMapConfig(poolMapConfigs.map_Company());
        config.addMapConfig(poolMapConfigs.map_CompanyHistory());
        // The list is rebuilt on each call, and any configuration error in it propagates and
        // aborts creation of this bean.
        List<MapConfig> autoMapCfg = poolMapConfigs.autoconfiguratorOfMapstorages();
        for (MapConfig cfg : autoMapCfg)
            config.addMapConfig(cfg);

        return config;
    }


}
