package ru.tordenor.platform.test;

import java.net.ServerSocket;

import com.hazelcast.config.Config;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

import ru.tordenor.platform.imdg.iml.hazelcast.util.HazelcastHelper;

/**
 * Test support: one Hazelcast 3 member inside the test JVM, standing for 012_imdg with its storage loaded.
 * It listens on a free local port, which {@link #MEMBERS_PROPERTY} names for the programs' settings
 * (e.g. {@code xxx.hazelcast.cluster-members=${test.hazelcast.members}}); group clearing/clearing.
 */
public final class TestGrid {

    public static final String MEMBERS_PROPERTY = "test.hazelcast.members";
    public static final String GROUP = "clearing";

    private static HazelcastInstance member;

    private TestGrid() {
    }

    /** Starts the member once per JVM (or returns the running one), raises the storage flag, sets the system property. */
    public static synchronized HazelcastInstance start() {
        if (member == null) {
            int port = freePort();
            Config config = new Config();
            config.setInstanceName("test-grid-" + port);
            config.getGroupConfig().setName(GROUP).setPassword(GROUP);
            config.getNetworkConfig().setPort(port).setPortAutoIncrement(false);
            config.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
            config.getNetworkConfig().getJoin().getTcpIpConfig().setEnabled(true).addMember("127.0.0.1:" + port);
            config.setProperty("hazelcast.logging.type", "slf4j");
            config.setProperty("hazelcast.phone.home.enabled", "false");
            member = Hazelcast.newHazelcastInstance(config);
            member.getIdGenerator(HazelcastHelper.ID_GENERATOR_NAME).init(1000);
            HazelcastHelper.imdgSystem_setStorageState(true, member);
            System.setProperty(MEMBERS_PROPERTY, "127.0.0.1:" + port);
        }
        return member;
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
