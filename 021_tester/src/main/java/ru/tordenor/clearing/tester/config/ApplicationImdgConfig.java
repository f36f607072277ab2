/*
 * Connects to a Hazelcast cluster as a client and exposes a lookup from short table keys to the
 * cluster's distributed maps. hazelcastInstance builds the client from the hazelcast settings:
 * member address, group name and group password. getMapOfTables asks that client for six IMaps
 * keyed by Long and stores them under keys such as "account" or "session". Callers can then pick a
 * map by table key without knowing its cluster-side name.
 */
package ru.tordenor.clearing.tester.config;

import com.hazelcast.client.HazelcastClient;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.client.config.ClientNetworkConfig;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.tordenor.clearing.tester.config.settings.ApplicationSettings;

@Slf4j
@Configuration
public class ApplicationImdgConfig {
    @Bean(name = "customHazelcastInstance")
    public HazelcastInstance hazelcastInstance(ApplicationSettings settings) {
        ClientNetworkConfig clientNetworkConfig = new ClientNetworkConfig();
        clientNetworkConfig.addAddress(settings.getHazelcast().getClusterMembers());
        ClientConfig config = new ClientConfig();
        config.setInstanceName("hzTestClient");
        config.setNetworkConfig(clientNetworkConfig);
        // The group name and password must match the cluster's group configuration, or the client
        // cannot join.
        config.getGroupConfig().setName(settings.getHazelcast().getLogin());
        config.getGroupConfig().setPassword(settings.getHazelcast().getPassword());
        return HazelcastClient.newHazelcastClient(config);
    }

    @Bean(name = "mapOfTables")
    public Map<String, IMap<Long, Object>> getMapOfTables(@Qualifier("customHazelcastInstance") HazelcastInstance instance){
        Map<String, IMap<Long, Object>> map = new HashMap<>();
        // Each left-hand key is the lookup name callers use, and each right-hand string is the
        // map's name in the cluster. A key not listed here gives null from this HashMap.
        map.put("execution_currency", instance.getMap("Map_ExecutionCurrency"));
        map.put("execution_fond", instance.getMap("Map_ExecutionFond"));
        map.put("execution_deposit", instance.getMap("Map_ExecutionDeposit"));
        map.put("registry", instance.getMap("Map_Registry"));
        map.put("account", instance.getMap("Map_Account"));
        map.put("session", instance.getMap("Map_Session"));
        return map;
    }
}
