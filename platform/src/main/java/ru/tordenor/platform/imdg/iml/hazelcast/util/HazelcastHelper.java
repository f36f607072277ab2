package ru.tordenor.platform.imdg.iml.hazelcast.util;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;

/**
 * Names and flags that the grid servers and their clients share.
 */
public final class HazelcastHelper {

    /**
     * The cluster id generator, seeded by the server with the largest stored id.
     */
    public static final String ID_GENERATOR_NAME = "MAP_SEQUENCE_NAME";
    /**
     * Map of system flags.
     */
    public static final String IMDG_SYSTEM_MAP = "IMDG_SYSTEM";
    /**
     * Flag raised by the server once every map has been loaded from storage.
     */
    public static final String STORAGE_STATE_KEY = "STORAGE_STATE";

    private HazelcastHelper() {
    }

    private static IMap<String, Boolean> imdgSystem(HazelcastInstance hazelcastInstance) {
        return hazelcastInstance.getMap(IMDG_SYSTEM_MAP);
    }

    public static void imdgSystem_setStorageState(boolean loaded, HazelcastInstance hazelcastInstance) {
        imdgSystem(hazelcastInstance).set(STORAGE_STATE_KEY, loaded);
    }

    public static boolean imdgSystem_getStorageState(HazelcastInstance hazelcastInstance) {
        return Boolean.TRUE.equals(imdgSystem(hazelcastInstance).get(STORAGE_STATE_KEY));
    }
}
