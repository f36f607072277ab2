/*
 * Turns four values fixed at construction into a data grid condition. Applied to a map, it matches
 * objects whose tradingClearingRegistryId, companyId and securitySymbol equal the stored values.
 * The objects must also fit the one registry param given, with the registry code fields written
 * out as RegistryCodeSqlBuilder writes them.
 */
package ru.tordenor.platform.imdg.api.predicate.specific;

import java.util.function.Function;

import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;

/**
 * Selects the registry of a company for one security within a trading clearing registry, by registry code.
 */
public class RegistryAssetPredicate implements Function<Imdg<?>, ImdgPredicate> {

    private final Long tradingClearingRegistryId;
    private final Long companyId;
    private final String securitySymbol;
    private final RegistryTradingParams registryCode;

    private RegistryAssetPredicate(Long tradingClearingRegistryId, Long companyId, String securitySymbol,
                                   RegistryTradingParams registryCode) {
        this.tradingClearingRegistryId = tradingClearingRegistryId;
        this.companyId = companyId;
        this.securitySymbol = securitySymbol;
        this.registryCode = registryCode;
    }

    /**
     * This is the only way to create one, since the constructor is private; each call returns a
     * new instance.
     */
    public static RegistryAssetPredicate instance(Long tradingClearingRegistryId, Long companyId, String securitySymbol,
                                                  RegistryTradingParams registryCode) {
        return new RegistryAssetPredicate(tradingClearingRegistryId, companyId, securitySymbol, registryCode);
    }

    @Override
    public ImdgPredicate apply(Imdg<?> registryImdg) {
        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        // The three equality parts are built by the predicate builder of the map passed in. The
        // code part is one parenthesised SQL condition, and all four parts are joined with and.
        return pb.and(
                pb.equals("tradingClearingRegistryId", tradingClearingRegistryId),
                pb.equals("companyId", companyId),
                pb.equals("securitySymbol", securitySymbol),
                RegistryCodeSqlBuilder.getInstance(registryCode).buildPredicate(pb));
    }
}
