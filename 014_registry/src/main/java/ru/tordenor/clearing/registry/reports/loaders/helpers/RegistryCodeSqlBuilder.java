/*
 * Builds an SQL condition that matches rows fitting any of several registry parameter sets.
 * getInstance fixes the sets, and buildSql turns each set into an and-joined group of equality
 * tests on designation, instrument type, capacity and unit, skipping null fields. The groups are
 * then joined with or, and each value is written as its enum key in a quoted literal.
 */
package ru.tordenor.clearing.registry.reports.loaders.helpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class RegistryCodeSqlBuilder {
    private List<RegistryTradingParams> registryTradingParams;

    public static RegistryCodeSqlBuilder getInstance(RegistryTradingParams ... tradingParams){
        // Arrays.asList wraps the varargs array, so the groups appear in the SQL in argument
        // order.
        return new RegistryCodeSqlBuilder(Arrays.asList(tradingParams));
    }

    private RegistryCodeSqlBuilder(List<RegistryTradingParams> tradingParams) {
        this.registryTradingParams = tradingParams;
    }

    public String buildSql() {
        List<StringBuilder> conditions = new ArrayList<>();
        String REGISTRY_DESIGNATION_FORMAT = "REGISTRY_DESIGNATION = '%s'";
        String REGISTRY_INSTRUMENT_TYPE_FORMAT = "REGISTRY_INSTRUMENT_TYPE = '%s'";
        String REGISTRY_CAPACITY_FORMAT = "REGISTRY_CAPACITY = '%s'";
        String REGISTRY_UNIT_FORMAT = "REGISTRY_UNIT = '%s'";

        for (RegistryTradingParams tradingParams : registryTradingParams) {
            StringBuilder condition = new StringBuilder();
            boolean wasAddedCondition = false;

            if (tradingParams.registryDesignation() != null) {
                condition.append(String.format(REGISTRY_DESIGNATION_FORMAT, tradingParams.registryDesignation().getKey()));
                wasAddedCondition = true;
            }

            // Each non-null field appends its test and sets the flag, and the next check appends "
            // and " and clears it, so a separator follows every test. A trailing separator remains
            // only when the unit is null, and it is cut off below.
            if (wasAddedCondition) {
                condition.append(" and ");
                wasAddedCondition = false;
            }

            if (tradingParams.registryInstrumentType() != null) {
                condition.append(String.format(REGISTRY_INSTRUMENT_TYPE_FORMAT, tradingParams.registryInstrumentType().getKey()));
                wasAddedCondition = true;
            }

            if (wasAddedCondition) {
                condition.append(" and ");
                wasAddedCondition = false;
            }

            if (tradingParams.registryCapacity() != null) {
                condition.append(String.format(REGISTRY_CAPACITY_FORMAT, tradingParams.registryCapacity().getKey()));
                wasAddedCondition = true;
            }

            if (wasAddedCondition) {
                condition.append(" and ");
                wasAddedCondition = false;
            }

            if (tradingParams.registryUnit() != null) {
                condition.append(String.format(REGISTRY_UNIT_FORMAT, tradingParams.registryUnit().getKey()));
                wasAddedCondition = true;
            }

            // Example: designation T with every other field null gives "REGISTRY_DESIGNATION = 'T'
            // and ", which is trimmed here to "REGISTRY_DESIGNATION = 'T'".
            if (!wasAddedCondition) {
                condition.delete(condition.length() - " and ".length(), condition.length());
            }

            conditions.add(condition);
        }

        // Groups c1 and c2 become "(c1) or (c2)", and RegistryLoader wraps this once more in
        // parentheses.
        return conditions.stream().collect(Collectors.joining(") or (", "(", ")"));
    }

}
