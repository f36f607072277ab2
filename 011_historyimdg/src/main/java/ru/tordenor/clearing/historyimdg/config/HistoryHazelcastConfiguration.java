/*
 * Builds the Hazelcast member Config from the hazelcast settings and starts an embedded member
 * from it, registered as hazelcastInstanceImdg. Members find each other only through a fixed
 * TCP/IP list, because multicast is off, and the cluster group name and password come from the
 * login and password settings. One map configuration per AutoconfiguredMap bean comes from
 * HistoryPoolMapConfigs and is added before the member starts, so every map is created with its
 * loader attached.
 */
package ru.tordenor.clearing.historyimdg.config;

import com.hazelcast.config.Config;
import com.hazelcast.config.GroupConfig;
import com.hazelcast.config.JoinConfig;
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

import ru.tordenor.clearing.historyimdg.config.element.HazelcastServerSettings;
import ru.tordenor.clearing.historyimdg.config.element.ImdgSettings;

/**
 * Spring конфиг для Hazelcast
 */
@Configuration
public class HistoryHazelcastConfiguration
{
    private final HistoryPoolMapConfigs poolMapConfigs;

    private final HazelcastServerSettings hzSettings;

    @Autowired
    public HistoryHazelcastConfiguration (
        HistoryPoolMapConfigs poolMapConfigs,
        ImdgSettings imdgSettings)
    {
        this.poolMapConfigs = poolMapConfigs;
        this.hzSettings = imdgSettings.getHazelcast();
    }

    @Bean (name = "hazelcastInstanceImdg")
    public HazelcastInstance hazelcastServerInstance(Config config)
    {

        // Creating the instance starts a member and joins it to the cluster described by the
        // config.
        return Hazelcast.newHazelcastInstance(config);
    }

    @Bean
    public Config hazelCastConfig() {

        Config config;

         config = new Config();
        // A fixed instance name means a second member started in the same JVM with this config is
        // refused.
        config.setInstanceName("instance");

        config.setGroupConfig(new GroupConfig()
            .setName(hzSettings.getLogin())
            .setPassword(hzSettings.getPassword()));

        // The shutdown hook makes the member leave the cluster cleanly when the JVM exits.
        config.setProperty("hazelcast.shutdownhook.enabled", "true");
        config.setProperty("hazelcast.logging.type", "slf4j");
        // Remote operations may run up to 600000 ms (10 minutes) before they time out.
        config.setProperty("hazelcast.operation.call.timeout.millis", "600000");

        config.setNetworkConfig(new NetworkConfig()
            .setPort(hzSettings.getListenPort())
            .setJoin(new JoinConfig()
                .setMulticastConfig(new MulticastConfig().setEnabled(false))
                .setTcpIpConfig(new TcpIpConfig()
                    .setEnabled(true)
                    .setMembers(hzSettings.getClusterMembers())
                )
            )
        );

        // Any invalid map store definition throws here, which aborts creation of the Config bean.
        List<MapConfig> autoMapCfg = poolMapConfigs.configureEachMapStore();
        for (MapConfig cfg : autoMapCfg) {
            config.addMapConfig(cfg);
        }

        return config;
    }
}
