/*
 * Builds and updates per-security asset positions (LiabilitiesClaimsAssets) from deposit
 * executions; the positions live in the Imdg map Map_LiabilitiesClaimsAssets. createLCA fills the
 * fields both legs share from the execution and its Company record. The leg methods then add the
 * settlement date and book the leg amount as a liability or a claim, chosen by clearing category
 * and account type. The update methods add a further execution's amount onto a position that
 * searchLCA found. The two legs mirror each other: where the first leg books a liability the
 * second books a claim, and the reverse, and setLcaLcmId links a position to its money record.
 */
package ru.tordenor.clearing.service.builder;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.zennonia.classes.statics.data.liabilities.LiabilitiesClaimsAssets;
import ru.zennonia.classes.statics.data.liabilities.LiabilitiesClaimsMoney;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.ClearingCategory;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.number.BigDecimalUtil;

@Component
public class LiabilitiesClaimsAssetsCreator {
    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * The Imdg handles are fetched once in the constructor and reused: accountImdg serves the
     * update methods, companyImdg serves createLCA and assetsImdg serves searchLCA.
     */
    private final Imdg<Account> accountImdg;
    private final Imdg<Company> companyImdg;
    private final Imdg<LiabilitiesClaimsAssets> assetsImdg;

    @Autowired
    public LiabilitiesClaimsAssetsCreator(ImdgProvider imdgProvider) {
        this.accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
        this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        this.assetsImdg = imdgProvider.getImdg("Map_LiabilitiesClaimsAssets", LiabilitiesClaimsAssets.class);
    }

    /**
     * Copies the fields both legs share and leaves the settlement date and quantities to the
     * callers. The refund date is the execution's second-leg settlement date and the contract is
     * its security symbol. Company codes and names come from a Company lookup by the execution's
     * companyId. created and clearingDate are read from the clock at call time, so two calls on
     * the same execution differ in these.
     */
    private LiabilitiesClaimsAssets createLCA(ExecutionDeposit executionDeposit, Account account) {
        LiabilitiesClaimsAssets liabilitiesClaimsAssets = new LiabilitiesClaimsAssets();
        liabilitiesClaimsAssets.setCompanyId(executionDeposit.getCompanyId());
        liabilitiesClaimsAssets.setAccountType(account.getAccountType());
        liabilitiesClaimsAssets.setAccount(account.getAccount());
        liabilitiesClaimsAssets.setAccountId(account.getId());
        liabilitiesClaimsAssets.setCurrency(executionDeposit.getSettlementCurrency());
        liabilitiesClaimsAssets.setTradingDate(executionDeposit.getTradingDate());
        liabilitiesClaimsAssets.setRefundDate(executionDeposit.getSecondLegSettlementDate());
        liabilitiesClaimsAssets.setPrice(executionDeposit.getPrice());
        liabilitiesClaimsAssets.setSecurityId(executionDeposit.getSecurityId());

        Company company = companyImdg.getSingleObjectByID(executionDeposit.getCompanyId());
        liabilitiesClaimsAssets.setTradingCode(company.getTradingCode());
        liabilitiesClaimsAssets.setClearingCode(company.getClearingCode());
        liabilitiesClaimsAssets.setShortName(company.getShortName());
        liabilitiesClaimsAssets.setContract(executionDeposit.getSecuritySymbol());
        liabilitiesClaimsAssets.setFullName(company.getFullName());
        liabilitiesClaimsAssets.setCreated(Instant.now());
        liabilitiesClaimsAssets.setClearingDate(LocalDate.now());
        return liabilitiesClaimsAssets;
    }

    public LiabilitiesClaimsAssets createFirstLegLCA(ClearingCategory category, ExecutionDeposit executionDeposit) {
        Account account = null;
        LiabilitiesClaimsAssets lca = createLCA(executionDeposit, account);
        lca.setSettlementDate(executionDeposit.getFirstLegSettlementDate());

        AccountType accType = IEnumKey.getEnumByKey(AccountType.class, account.getAccountType());
        boolean iClrn = ClearingCategory.I.equals(category) && AccountType.Clrn.equals(accType);
        boolean vInfo = ClearingCategory.V.equals(category) && AccountType.Info.equals(accType);
        boolean bClrn = ClearingCategory.B.equals(category) && AccountType.Clrn.equals(accType);
        if (iClrn || vInfo) {
            lca.setLiabilitiesQuantity(executionDeposit.getFirstLegAmount());
        }
        if (bClrn) {
            lca.setClaimsQuantity(executionDeposit.getFirstLegAmount());
        }
        return lca;
    }

    /**
     * Mirror of the first leg, dated on the second-leg settlement date: I/Clrn and V/Info book
     * secondLegAmount as a claim, B/Clrn books it as a liability, and other pairs book nothing.
     */
    public LiabilitiesClaimsAssets createSecondLegLCA(ClearingCategory category, ExecutionDeposit executionDeposit) {
        Account account = null;
        LiabilitiesClaimsAssets lca = createLCA(executionDeposit, account);
        lca.setSettlementDate(executionDeposit.getSecondLegSettlementDate());

        AccountType accType = IEnumKey.getEnumByKey(AccountType.class, account.getAccountType());
        boolean iClrn = ClearingCategory.I.equals(category) && AccountType.Clrn.equals(accType);
        boolean vInfo = ClearingCategory.V.equals(category) && AccountType.Info.equals(accType);
        boolean bClrn = ClearingCategory.B.equals(category) && AccountType.Clrn.equals(accType);
        if (iClrn || vInfo) {
            lca.setClaimsQuantity(executionDeposit.getSecondLegAmount());
        }
        if (bClrn) {
            lca.setLiabilitiesQuantity(executionDeposit.getSecondLegAmount());
        }
        return lca;
    }

    /**
     * Links the position to its money record by id and stamps updated; only lcm.getId() is read,
     * so the money record must already carry its id.
     */
    public void setLcaLcmId(LiabilitiesClaimsAssets lca, LiabilitiesClaimsMoney lcm) {
        lca.setLiabilitiesClaimsMoneyId(lcm.getId());
        lca.setUpdated(Instant.now());
    }

    /**
     * Finds the position for one account, company, security and settlement date, taking the first
     * match. Map.of rejects null values, so every argument must be non-null. An empty Optional
     * tells the caller that no position exists yet.
     */
    public Optional<LiabilitiesClaimsAssets> searchLCA(Long accountId, Long companyId, Long securityId, LocalDate dt) {
        LiabilitiesClaimsAssets asset = assetsImdg.getFirstObjectByFieldValues(Map.of(
                "accountId", accountId,
                "companyId", companyId,
                "securityId", securityId,
                "settlementDate", dt));

        return Optional.ofNullable(asset);
    }

    /**
     * Adds one more execution's second-leg amount to an existing position, using the same category
     * and account-type rule as createSecondLegLCA. The account type comes from the Account record
     * the position points to, not from the copy stored on the position. Both the old quantity and
     * the amount pass through BigDecimalUtil.safeBD before adding, e.g. claims 100 plus a
     * second-leg amount of 50 gives claims 150.
     */
    public void updateSecondLegLca(LiabilitiesClaimsAssets lca, ExecutionDeposit executionDeposit, ClearingCategory category) {
        Account account = accountImdg.getSingleObjectByID(lca.getAccountId());

        AccountType accType = IEnumKey.getEnumByKey(AccountType.class, account.getAccountType());
        // A null category matches none of the three flags, because equals is called on the
        // constant, so the position is left unchanged.
        boolean iClrn = ClearingCategory.I.equals(category) && AccountType.Clrn.equals(accType);
        boolean vInfo = ClearingCategory.V.equals(category) && AccountType.Info.equals(accType);
        boolean bClrn = ClearingCategory.B.equals(category) && AccountType.Clrn.equals(accType);
        if (iClrn || vInfo) {
            BigDecimal prevCQuantity = BigDecimalUtil.safeBD(lca.getClaimsQuantity());
            BigDecimal secondLegAmount = BigDecimalUtil.safeBD(executionDeposit.getSecondLegAmount());
            log.trace("update second leg LCA: prevClaimsQuantity={}, secondLegAmount={}", prevCQuantity, secondLegAmount);
            lca.setClaimsQuantity(prevCQuantity.add(secondLegAmount));
        }
        if (bClrn) {
            BigDecimal prevLQuantity = BigDecimalUtil.safeBD(lca.getLiabilitiesQuantity());
            BigDecimal secondLegAmount = BigDecimalUtil.safeBD(executionDeposit.getSecondLegAmount());
            log.trace("update second leg LCA: prevLiabilitiesQuantity={}, secondLegAmount={}", prevLQuantity, secondLegAmount);
            lca.setLiabilitiesQuantity(prevLQuantity.add(secondLegAmount));
        }
    }

    /**
     * First-leg counterpart: I/Clrn and V/Info add firstLegAmount to liabilities, and B/Clrn adds
     * it to claims. For example, liabilities 200 plus 30 gives 230. Other pairs leave the position
     * unchanged.
     */
    public void updateFirstLegLca(LiabilitiesClaimsAssets lca, ExecutionDeposit executionDeposit, ClearingCategory category) {
        Account account = accountImdg.getSingleObjectByID(lca.getAccountId());

        AccountType accType = IEnumKey.getEnumByKey(AccountType.class, account.getAccountType());
        boolean iClrn = ClearingCategory.I.equals(category) && AccountType.Clrn.equals(accType);
        boolean vInfo = ClearingCategory.V.equals(category) && AccountType.Info.equals(accType);
        boolean bClrn = ClearingCategory.B.equals(category) && AccountType.Clrn.equals(accType);
        if (iClrn || vInfo) {
            BigDecimal prevLQuantity = BigDecimalUtil.safeBD(lca.getLiabilitiesQuantity());
            BigDecimal firstLegAmount = BigDecimalUtil.safeBD(executionDeposit.getFirstLegAmount());
            log.trace("update first leg LCA: prevLiabilitiesQuantity={}, firstLegAmount={}", prevLQuantity, firstLegAmount);
            lca.setLiabilitiesQuantity(prevLQuantity.add(firstLegAmount));
        }
        if (bClrn) {
            BigDecimal prevCQuantity = BigDecimalUtil.safeBD(lca.getClaimsQuantity());
            BigDecimal firstLegAmount = BigDecimalUtil.safeBD(executionDeposit.getFirstLegAmount());
            log.trace("update first leg LCA: prevClaimsQuantity={}, firstLegAmount={}", prevCQuantity, firstLegAmount);
            lca.setClaimsQuantity(prevCQuantity.add(firstLegAmount));
        }
    }
}
