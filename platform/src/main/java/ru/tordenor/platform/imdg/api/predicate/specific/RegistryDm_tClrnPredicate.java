/*
 * Builds a condition that joins the DM_T registry code condition with equality on account type,
 * company and counterparty. The two ids are fixed at construction, so one instance can be applied
 * to any registry map passed to apply.
 */
package ru.tordenor.platform.imdg.api.predicate.specific;

import java.util.function.Function;

import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;

/**
 * Selects the DM_T registries of the clearing account type between a company and its counterparty.
 */
public class RegistryDm_tClrnPredicate implements Function<Imdg<?>, ImdgPredicate> {

    /**
     * Compared by plain equality as given, including when it is null.
     */
    private final Long companyId;
    private final Long counterPartyId;

    private RegistryDm_tClrnPredicate(Long companyId, Long counterPartyId) {
        this.companyId = companyId;
        this.counterPartyId = counterPartyId;
    }

    public static RegistryDm_tClrnPredicate instance(Long companyId, Long counterPartyId) {
        return new RegistryDm_tClrnPredicate(companyId, counterPartyId);
    }

    @Override
    public ImdgPredicate apply(Imdg<?> registryImdg) {
        // The builder comes from the map passed in, so the code condition and the three equalities
        // all take that map's predicate form and can be joined by its and.
        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        return pb.and(
                RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.DM_T).buildPredicate(pb),
                pb.equals("accountType", AccountType.Clrn.getKey()),
                pb.equals("companyId", companyId),
                pb.equals("counterPartyId", counterPartyId));
    }
}
