/*
 * Static helpers for registries. clearingCode builds a code string by joining four parts,
 * designation, instrument type, capacity and unit, in that fixed order. groupByGroupId buckets
 * registries by group id, and its output has the map shape that RegistryLiabilitiesGroup.group
 * takes.
 */
package ru.tordenor.clearing.session.stage.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.platform.enumeration.RegistryCapacity;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryUnit;

public class RegistryUtil {

    /**
     * Which of the two four-argument overloads this call reaches depends on the return types of
     * the getters.
     */
    public static String clearingCode(Registry ofRegistry) {
        return clearingCode(
                ofRegistry.getRegistryDesignation(),
                ofRegistry.getRegistryInstrumentType(),
                ofRegistry.getRegistryCapacity(),
                ofRegistry.getRegistryUnit()
        );
    }

    public static String clearingCode(
            String registryDesignation,
            String registryInstrumentType,
            String registryCapacity,
            String registryUnit
    ) {
        // Each null or empty part becomes "-" so that it still takes a place; designation "A" with
        // the other three parts null yields "A---".
        if (StringUtils.isEmpty(registryDesignation)) {
            registryDesignation = "-";
        }

        if (StringUtils.isEmpty(registryInstrumentType)) {
            registryInstrumentType = "-";
        }

        if (StringUtils.isEmpty(registryCapacity)) {
            registryCapacity = "-";
        }

        if (StringUtils.isEmpty(registryUnit)) {
            registryUnit = "-";
        }

        return registryDesignation +
                registryInstrumentType +
                registryCapacity +
                registryUnit;
    }

    public static String clearingCode(
            RegistryDesignation registryDesignation,
            RegistryInstrumentType registryInstrumentType,
            RegistryCapacity registryCapacity,
            RegistryUnit registryUnit
    ) {
        // Joins the enum keys with no separator and no null handling, so a null argument throws
        // NullPointerException.
        return registryDesignation.getKey() +
                registryInstrumentType.getKey() +
                registryCapacity.getKey() +
                registryUnit.getKey();
    }

    /**
     * Keeps input order inside each bucket; a null group id is a valid HashMap key and collects
     * every registry that has none. An empty input gives an empty map.
     */
    public static Map<Long, List<Registry>> groupByGroupId(Collection<Registry> registries) {
        HashMap<Long, List<Registry>> groups = new HashMap<>();
        for (Registry reg : registries) {
            List<Registry> lst = groups.get(reg.getGroupId());
            if (lst == null) {
                lst = new ArrayList<>();
                groups.put(reg.getGroupId(), lst);
            }
            lst.add(reg);
        }
        return groups;
    }

}
