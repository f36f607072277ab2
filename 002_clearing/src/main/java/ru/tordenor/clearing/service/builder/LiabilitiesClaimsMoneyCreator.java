package ru.tordenor.clearing.service.builder;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.zennonia.classes.statics.data.liabilities.LiabilitiesClaimsAssets;
import ru.zennonia.classes.statics.data.liabilities.LiabilitiesClaimsMoney;
import ru.tordenor.platform.enumeration.ClearingCategory;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.number.BigDecimalUtil;

@Deprecated
@Component
public class LiabilitiesClaimsMoneyCreator {

    private final Logger log = LoggerFactory.getLogger(getClass());
    private final Imdg<LiabilitiesClaimsMoney> liabilitiesClaimsMoneyImdg;

    private static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    public LiabilitiesClaimsMoneyCreator(ImdgProvider imdgProvider) {
        liabilitiesClaimsMoneyImdg = imdgProvider.getImdg("Map_LiabilitiesClaimsMoney", LiabilitiesClaimsMoney.class);
    }

    /**
     * Returns the first record for the account, company and settlement date. All three must be
     * non-null for Map.of, and an empty Optional means no record exists yet.
     */
    public Optional<LiabilitiesClaimsMoney> searchLcmBySettlementDate(Long accountId, Long companyId, LocalDate settlementDate) {
        LiabilitiesClaimsMoney liabilitiesClaimsMoney = liabilitiesClaimsMoneyImdg.getFirstObjectByFieldValues(Map.of(
                "accountId", accountId,
                "companyId", companyId,
                "settlementDate", settlementDate));

        return Optional.ofNullable(liabilitiesClaimsMoney);
    }

    public void updateFirstLegLcm(
            LiabilitiesClaimsMoney liabilitiesClaimsMoney,
            LiabilitiesClaimsAssets liabilitiesClaimsAssets,
            ExecutionDeposit execDeposit,
            ClearingCategory category) {

        boolean catI = ClearingCategory.I.equals(category);
        boolean catV = ClearingCategory.V.equals(category);
        boolean catB = ClearingCategory.B.equals(category);

        BigDecimal execFirstLegAmount = BigDecimalUtil.safeBD(execDeposit.getFirstLegAmount());
        if (catI || catV) {
            BigDecimal prevLAmount = BigDecimalUtil.safeBD(liabilitiesClaimsMoney.getLiabilitiesAmount());
            log.trace("update first leg lcm {} by lca {}: prevLAmount={}, execFirstLegAmount={}", liabilitiesClaimsMoney.getId(), liabilitiesClaimsAssets.getId(), prevLAmount, execFirstLegAmount);
            liabilitiesClaimsMoney.setLiabilitiesAmount(prevLAmount.add(execFirstLegAmount));
        }
        if (catB) {
            BigDecimal prevClaimsAmount = BigDecimalUtil.safeBD(liabilitiesClaimsMoney.getClaimsAmount());
            log.trace("update first leg lcm {} by lca {}: prevClaimsAmount={}, execFirstLegAmount={}", liabilitiesClaimsMoney.getId(), liabilitiesClaimsAssets.getId(), prevClaimsAmount, execFirstLegAmount);
            liabilitiesClaimsMoney.setClaimsAmount(prevClaimsAmount.add(execFirstLegAmount));
        }
    }

    public LiabilitiesClaimsMoney createFirstLegLcm(LiabilitiesClaimsAssets lca, ClearingCategory category) {
        LiabilitiesClaimsMoney lcm = new LiabilitiesClaimsMoney();
        lcm.setCompanyId(lca.getCompanyId());
        lcm.setAccountId(lca.getAccountId());
        lcm.setAccountType(lca.getAccountType());
        lcm.setAccount(lca.getAccount());

        if (category.equals(ClearingCategory.I) || category.equals(ClearingCategory.V)) {
            lcm.setLiabilitiesAmount(BigDecimalUtil.safeBD(lca.getLiabilitiesQuantity()));
        } else if (category.equals(ClearingCategory.B)) {
            lcm.setClaimsAmount(BigDecimalUtil.safeBD(lca.getClaimsQuantity()));
        }
        lcm.setSettlementDate(lca.getSettlementDate());
        lcm.setTradingDate(lca.getTradingDate());
        lcm.setCurrency(lca.getCurrency());
        lcm.setTradingCode(lca.getTradingCode());
        lcm.setShortName(lca.getShortName());
        lcm.setFullName(lca.getFullName());
        lcm.setCreated(lca.getCreated());
        lcm.setClearingDate(LocalDate.now());
        return lcm;
    }

    /**
     * Matches the refund date against the settlementDate field, because createSecondLegLcm stores
     * the position's refund date there; only the parameter name differs from
     * searchLcmBySettlementDate.
     */
    public Optional<LiabilitiesClaimsMoney> searchLcmByRefundDate(Long accountId, Long companyId, LocalDate refundDate) {
        LiabilitiesClaimsMoney liabilitiesClaimsMoney = liabilitiesClaimsMoneyImdg.getFirstObjectByFieldValues(Map.of(
                "accountId", accountId,
                "companyId", companyId,
                "settlementDate", refundDate));

        return Optional.ofNullable(liabilitiesClaimsMoney);
    }

    public LiabilitiesClaimsMoney createSecondLegLcm(LiabilitiesClaimsAssets lca, ClearingCategory category) {
        LiabilitiesClaimsMoney lcm = new LiabilitiesClaimsMoney();
        lcm.setCompanyId(lca.getCompanyId());
        lcm.setAccountId(lca.getAccountId());
        lcm.setAccountType(lca.getAccountType());
        lcm.setAccount(lca.getAccount());

        if (category.equals(ClearingCategory.I) || category.equals(ClearingCategory.V)) {
            lcm.setClaimsAmount(BigDecimalUtil.safeBD(lca.getClaimsQuantity()));
        } else if (category.equals(ClearingCategory.B)) {
            lcm.setLiabilitiesAmount(BigDecimalUtil.safeBD(lca.getLiabilitiesQuantity()));
        }
        lcm.setSettlementDate(lca.getRefundDate());
        lcm.setTradingDate(lca.getTradingDate());
        lcm.setCurrency(lca.getCurrency());
        lcm.setTradingCode(lca.getTradingCode());
        lcm.setShortName(lca.getShortName());
        lcm.setFullName(lca.getFullName());
        lcm.setCreated(lca.getCreated());
        lcm.setClearingDate(lca.getRefundDate());
        return lcm;
    }

    public void updateSecondLegLcm(
            LiabilitiesClaimsMoney lcm,
            LiabilitiesClaimsAssets lca,
            ExecutionDeposit execDeposit,
            ClearingCategory category) {
        boolean catI = ClearingCategory.I.equals(category);
        boolean catV = ClearingCategory.V.equals(category);
        boolean catB = ClearingCategory.B.equals(category);

        BigDecimal execSecondLegAmount = BigDecimalUtil.safeBD(execDeposit.getSecondLegAmount());
        if (catI || catV) {
            BigDecimal prevClaimsAmount = BigDecimalUtil.safeBD(lcm.getClaimsAmount());
            log.trace("update second leg lcm {} by lca {}: prevClaimsAmount={}, execSecondLegAmount={}", lcm.getId(), lca.getId(), prevClaimsAmount, execSecondLegAmount);
            lcm.setClaimsAmount(prevClaimsAmount.add(execSecondLegAmount));
        }
        if (catB) {
            BigDecimal prevLiabilitiesAmount = BigDecimalUtil.safeBD(lcm.getLiabilitiesAmount());
            log.trace("update second leg lcm {} by lca {}: prevLiabilitiesAmount={}, execSecondLegAmount={}", lcm.getId(), lca.getId(), prevLiabilitiesAmount, execSecondLegAmount);
            lcm.setLiabilitiesAmount(prevLiabilitiesAmount.add(execSecondLegAmount));
        }
    }
}
