package ru.tordenor.platform.imdg.api.predicate.specific;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Builds the condition that selects registries by their trading params. Within one param its non-null
 * parts are joined by " and "; the params are each wrapped in parentheses and joined by " or ". For
 * example AM_T gives {@code (registryDesignation = 'A' and registryInstrumentType = 'M' and registryUnit = 'T')}.
 */
public class RegistryCodeSqlBuilder {

    private final List<RegistryTradingParams> registryTradingParams;

    private RegistryCodeSqlBuilder(List<RegistryTradingParams> registryTradingParams) {
        this.registryTradingParams = registryTradingParams;
    }

    public static RegistryCodeSqlBuilder getInstance(RegistryTradingParams... tradingParams) {
        return new RegistryCodeSqlBuilder(Arrays.asList(tradingParams));
    }

    private static void add(List<String> parts, String name, IEnumKey value) {
        if (value != null) {
            parts.add(String.format("%s = '%s'", name, value.getKey()));
        }
    }

    private String build(String designation, String instrumentType, String capacity, String unit) {
        return registryTradingParams.stream().map(p -> {
            List<String> parts = new ArrayList<>();
            add(parts, designation, p.registryDesignation());
            add(parts, instrumentType, p.registryInstrumentType());
            add(parts, capacity, p.registryCapacity());
            add(parts, unit, p.registryUnit());
            return String.join(" and ", parts);
        }).collect(Collectors.joining(") or (", "(", ")"));
    }

    /**
     * @return the condition over the registry attributes, for the data grid's queries
     */
    public String build() {
        return build("registryDesignation", "registryInstrumentType", "registryCapacity", "registryUnit");
    }

    /**
     * @return the condition over the columns of the registry table, for SQL
     */
    public String buildSql() {
        return build("REGISTRY_DESIGNATION", "REGISTRY_INSTRUMENT_TYPE", "REGISTRY_CAPACITY", "REGISTRY_UNIT");
    }

    public ImdgPredicate buildPredicate(ImdgPredicateBuilder pb) {
        return pb.sql(build());
    }
}
