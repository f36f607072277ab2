/*
 * Looks up Registry records in an in-memory data grid map and provides two static helpers that
 * work on a single registry. Each search joins a registry-code condition from
 * RegistryCodeSqlBuilder with field matches, either through the grid's predicate builder or as a
 * formatted SQL string, and wraps the hit or its absence in an Optional. The DM_X and DM_T
 * searches take an existing Registry and look for its counterpart by company, counterparty and
 * contract. The NotOk variants add a filter that excludes records in status OK. One static helper
 * zeroes a registry's amounts and stamps its dates, and the other checks a registry's stored
 * classification keys against a code.
 */
package ru.tordenor.clearing.service.registry;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.RegistryCapacity;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryAssetPredicate;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryDm_tClrnPredicate;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.text.TextUtil;

/**
 * Сервис для работы с реестрами
 */
@Component
public class RegistryManager {

    /**
     * Handle to the grid map of Registry objects; every search in this class queries through it,
     * and it is fixed once the object is constructed.
     */
    private final Imdg<Registry> rgsImdg;

    @Autowired
    public RegistryManager(ImdgProvider imdgProvider) {
        // Spring builds the manager through this constructor and binds it to the grid map named
        // "Map_Registry".
        this.rgsImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
    }

    /**
     * Lets a caller supply the grid handle directly instead of resolving it through an
     * ImdgProvider.
     */
    public RegistryManager(Imdg<Registry> rgsImdg) {
        this.rgsImdg = rgsImdg;
    }

    /**
     * Поиск первого dmx для которого <code>rgs</code> является counterParty
     */
    public Optional<Registry> searchDmxByCounterParty(Registry rgs) {
        // A registry with no contract returns empty without querying the grid. rgs itself must not
        // be null, because getContract is called on it first.
        if (TextUtil.isEmpty(rgs.getContract())) {
            return Optional.empty();
        }

        ImdgPredicateBuilder pb = rgsImdg.predicateBuilder();
        // The counterparty id is matched against companyId, so the query finds the DM_X record
        // owned by the counterparty on the same contract. Only records in status PROC or MNG
        // qualify.
        final ImdgPredicate prdct = pb.and(
                pb.sql(RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.DM_X).build()),
                pb.equals("companyId", rgs.getCounterPartyId()),
                pb.equals("contract", rgs.getContract()),
                pb.or(
                        pb.equals("registryStatus", RegistryStatus.PROC.getKey()),
                        pb.equals("registryStatus", RegistryStatus.MNG.getKey())
                )
        );
        // A first-match lookup, so several matching records yield one of them rather than an
        // error.
        final Registry dmx = rgsImdg.getFirstObjectByPredicate(prdct);

        return Optional.ofNullable(dmx);
    }


    /**
     * Поиск первого dmx для которого <code>rgs</code> является counterParty и нет статуса OK
     */
    public Optional<Registry> searchDmxByCounterPartyNotOk(Registry rgs) {
        if (TextUtil.isEmpty(rgs.getContract())) {
            return Optional.empty();
        }

        // кавычки в contract экранируются удвоением
        final String sqlCondition = String.format("(%s) and companyId = %d and contract = '%s' and registryStatus != '%s'",
                RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.DM_X).build(),
                rgs.getCounterPartyId(),
                rgs.getContract().replace("'", "''"),
                RegistryStatus.OK.getKey());

        final Registry dmx = rgsImdg.getFirstObjectBySQL(sqlCondition);

        return Optional.ofNullable(dmx);
    }

    /**
     * Находит первый dmx для <code>rgs</code>
     */
    public Optional<Registry> searchDmxByCompanyId(Registry rgs) {
        if (TextUtil.isEmpty(rgs.getContract())) {
            return Optional.empty();
        }

        // Unlike the counterparty searches, this one matches the registry's own companyId and
        // applies no status filter.
        final String sqlCondition = String.format("(%s) and companyId = %d and contract = '%s'",
                RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.DM_X).build(),
                rgs.getCompanyId(),
                rgs.getContract().replace("'", "''"));

        final Registry dmx = rgsImdg.getFirstObjectBySQL(sqlCondition);

        return Optional.ofNullable(dmx);
    }


    public Optional<Registry> searchDmtInfo(Registry rgs) {
        if (TextUtil.isEmpty(rgs.getContract())) {
            return Optional.empty();
        }
        // Looks for a DM_T record with account type Info whose companyId and counterPartyId both
        // equal those of rgs, on the same contract.
        final String sqlCondition = String.format("(%s) and accountType='%s' and companyId = %d and counterPartyId = %d and contract = '%s'",
                RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.DM_T).build(),
                AccountType.Info.getKey(),
                rgs.getCompanyId(),
                rgs.getCounterPartyId(),
                rgs.getContract().replace("'", "''"));

        final Registry dmt = rgsImdg.getFirstObjectBySQL(sqlCondition);
        return Optional.ofNullable(dmt);
    }


    public Optional<Registry> searchDmtInfoNotOk(Registry rgs) {
        if (TextUtil.isEmpty(rgs.getContract())) {
            return Optional.empty();
        }
        // Same conditions as searchDmtInfo plus registryStatus != OK, so an Info DM_T record that
        // is already OK is not returned.
        final String sqlCondition = String.format("(%s) and accountType='%s' and companyId = %d and counterPartyId = %d and contract = '%s' and registryStatus != '%s'",
                RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.DM_T).build(),
                AccountType.Info.getKey(),
                rgs.getCompanyId(),
                rgs.getCounterPartyId(),
                rgs.getContract().replace("'", "''"),
                RegistryStatus.OK.getKey());

        final Registry dmt = rgsImdg.getFirstObjectBySQL(sqlCondition);
        return Optional.ofNullable(dmt);
    }

    /**
     * Query Registry by Account ID, SecuritySymbol, Contract and RgsCde
     *
     * @param accountId      Account ID
     * @param securitySymbol Security Symbol
     * @param contract       Contract
     * @param rgsCde         RgsCde
     * @return Registry
     */
    public Optional<Registry> searchByAccSecContract(Long accountId, String securitySymbol,
                                                     String contract, RegistryTradingParams rgsCde) {
        // Any missing argument, including an empty contract or security symbol, returns empty
        // before the grid is queried.
        if (TextUtil.isEmpty(contract)
                || TextUtil.isEmpty(securitySymbol)
                || accountId == null
                || rgsCde == null) {
            return Optional.empty();
        }
        ImdgPredicateBuilder pb = rgsImdg.predicateBuilder();
        // Uses the grid's single-object lookup rather than the first-match lookup used by the DM_X
        // and DM_T Info searches.
        return Optional.ofNullable(rgsImdg.getSingleObjectByPredicate(pb.and(
                pb.sql(RegistryCodeSqlBuilder.getInstance(
                        rgsCde).build()),
                pb.equals("accountId", accountId),
                pb.equals("securitySymbol", securitySymbol),
                pb.equals("contract", contract))));
    }

    /**
     * Query Registry by Account ID, SecuritySymbol and RgsCde
     *
     * @param accountId      Account ID
     * @param securitySymbol Security Symbol
     * @param rgsCde         RgsCde
     * @return Registry
     */
    public Optional<Registry> searchByAccSec(Long accountId,
                                             String securitySymbol,
                                             RegistryTradingParams rgsCde) {
        // Same guard as searchByAccSecContract, except that no contract is involved, so the match
        // covers account, security and code only.
        if (TextUtil.isEmpty(securitySymbol)
                || accountId == null
                || rgsCde == null) {
            return Optional.empty();
        }
        ImdgPredicateBuilder pb = rgsImdg.predicateBuilder();
        return Optional.ofNullable(rgsImdg.getSingleObjectByPredicate(pb.and(pb.sql(
                RegistryCodeSqlBuilder.getInstance(rgsCde).build()),
                pb.equals("accountId", accountId),
                pb.equals("securitySymbol", securitySymbol))));
    }

    /**
     * Поиск DmTClrn для rgs
     *
     * @param rgs
     * @return Optional<Registry>
     */
    public Optional<Registry> searchDmtClrn(Registry rgs) {

        // Starts from the shared clearing DM_T predicate built from the company and counterparty
        // ids, then narrows it by exact contract. Unlike the Info searches, there is no
        // empty-contract guard here.
        ImdgPredicate dmtClrnPrdct = RegistryDm_tClrnPredicate.instance(rgs.getCompanyId(), rgs.getCounterPartyId())
                .apply(rgsImdg);
        ImdgPredicateBuilder rgsPb = rgsImdg.predicateBuilder();
        dmtClrnPrdct = rgsPb.and(dmtClrnPrdct, rgsPb.equals("contract", rgs.getContract()));

        final Registry dmt = rgsImdg.getSingleObjectByPredicate(dmtClrnPrdct);
        return Optional.ofNullable(dmt);
    }

    /**
     * Same lookup as searchDmtClrn, with an extra negated condition that drops records whose
     * status is OK.
     */
    public Optional<Registry> searchDmtClrnNotOk(Registry rgs) {

        ImdgPredicate dmtClrnPrdct = RegistryDm_tClrnPredicate.instance(rgs.getCompanyId(), rgs.getCounterPartyId())
                .apply(rgsImdg);
        ImdgPredicateBuilder rgsPb = rgsImdg.predicateBuilder();
        dmtClrnPrdct = rgsPb.and(dmtClrnPrdct, rgsPb.equals("contract", rgs.getContract()), rgsPb.not(rgsPb.equals("registryStatus", RegistryStatus.OK.getKey())));

        final Registry dmt = rgsImdg.getSingleObjectByPredicate(dmtClrnPrdct);
        return Optional.ofNullable(dmt);
    }

    /**
     * Поиск связанной ЦБ
     */
    public Optional<Registry> findRelatedAsset(Long tradingClearingRegistryId,
                                               Long companyId,
                                               String securitySymbol,
                                               RegistryTradingParams rgsCode) {

        // The asset condition is built entirely by RegistryAssetPredicate from the
        // trading-clearing registry id, company, security symbol and code, and then bound to this
        // grid.
        final ImdgPredicate prdct = RegistryAssetPredicate
                .instance(tradingClearingRegistryId, companyId, securitySymbol, rgsCode)
                .apply(rgsImdg);

        return Optional.ofNullable(rgsImdg.getSingleObjectByPredicate(prdct));
    }

    /**
     * Поиск ЦБ для tran реестров
     */
    public Optional<Registry> findRelatedAssetTran(Long tcrId,
                                                   Long companyId,
                                                   String securitySymbol,
                                                   RegistryTradingParams rgsCode) {

        ImdgPredicateBuilder rgsPrdBldr = rgsImdg.predicateBuilder();
        RegistryCodeSqlBuilder codeSql = RegistryCodeSqlBuilder.getInstance(rgsCode);
        // Spelled out field by field instead of going through RegistryAssetPredicate, with an
        // added accountType = Tran match so that only transit-type records are found.
        final ImdgPredicate prdct = rgsPrdBldr.and(
                rgsPrdBldr.equals("tradingClearingRegistryId", tcrId),
                rgsPrdBldr.equals("companyId", companyId),
                rgsPrdBldr.equals("securitySymbol", securitySymbol),
                rgsPrdBldr.equals("accountType", AccountType.Tran.getKey()),
                rgsPrdBldr.sql(codeSql.build()));
        return Optional.ofNullable(rgsImdg.getSingleObjectByPredicate(prdct));
    }

    /**
     * Mutates rgs in place. All eight amount fields are set to zero, created is set to the current
     * instant, and both dates are set to today in the system default zone.
     */
    public static void zeroState(final Registry rgs) {
        rgs.setBalance(BigDecimal.ZERO);
        rgs.setDebit(BigDecimal.ZERO);
        rgs.setSettledDebit(BigDecimal.ZERO);
        rgs.setSettledCredit(BigDecimal.ZERO);
        rgs.setCredit(BigDecimal.ZERO);
        rgs.setDiffBalance(BigDecimal.ZERO);
        rgs.setCheckBalance(BigDecimal.ZERO);
        rgs.setPlanBalance(BigDecimal.ZERO);
        rgs.setCreated(Instant.now());
        // A single LocalDate.now() call feeds both dates, so clearing and trading dates stay equal
        // even when the call runs across midnight.
        LocalDate now = LocalDate.now();
        rgs.setClearingDate(now);
        rgs.setTradingDate(now);
    }

    /**
     * Converts the four classification keys stored on rgs into their enums and lets the code
     * compare them. How an unknown key converts depends on IEnumKey.getEnumByKey.
     */
    public static boolean equalsByCode(final RegistryTradingParams code, Registry rgs) {
        return code.equalByRegistry(
                IEnumKey.getEnumByKey(RegistryDesignation.class, rgs.getRegistryDesignation()),
                IEnumKey.getEnumByKey(RegistryInstrumentType.class, rgs.getRegistryInstrumentType()),
                IEnumKey.getEnumByKey(RegistryCapacity.class, rgs.getRegistryCapacity()),
                IEnumKey.getEnumByKey(RegistryUnit.class, rgs.getRegistryUnit()));
    }

    /**
     * Поиск реестра с параметрами <code>registry</code> и заданной единицей учёта
     */
    public Optional<Registry> findRegByUnit(Long companyId, Long accountId,
                                            String contract, Registry registry, RegistryUnit unit) {
        // Copies designation, instrument type and capacity from registry but replaces the unit
        // with the requested one. This finds the sibling record of the same kind that is kept in a
        // different unit of account.
        RegistryTradingParams p = new RegistryTradingParams(
                IEnumKey.getEnumByKey(RegistryDesignation.class, registry.getRegistryDesignation()),
                IEnumKey.getEnumByKey(RegistryInstrumentType.class, registry.getRegistryInstrumentType()),
                IEnumKey.getEnumByKey(RegistryCapacity.class, registry.getRegistryCapacity()),
                unit);
        String sql = RegistryCodeSqlBuilder.getInstance(p).build();
        ImdgPredicateBuilder pb = rgsImdg.predicateBuilder();
        // The code condition, company, account and security symbol always apply; contract is added
        // only in the case below.
        ImdgPredicate rgstrPredicate = pb.and(
                pb.sql(sql),
                pb.sql(sql),
                pb.equals("companyId", companyId),
                pb.equals("accountId", accountId),
                pb.equals("securitySymbol", registry.getSecuritySymbol()));
        // The contract narrows the search only for designation D with a non-empty contract. For
        // example, D with contract C1 adds contract = 'C1', while any other designation ignores
        // the contract argument entirely.
        if (RegistryDesignation.D.equalsByKey(registry.getRegistryDesignation())
                && !TextUtil.isEmpty(contract)) {
            rgstrPredicate = pb.and(rgstrPredicate, pb.equals("contract", contract));
        }

        return Optional.ofNullable(rgsImdg.getSingleObjectByPredicate(rgstrPredicate));
    }
}
