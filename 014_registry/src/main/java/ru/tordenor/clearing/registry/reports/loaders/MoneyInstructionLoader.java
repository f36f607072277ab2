/*
 * Narrows the period's payment instructions, which already carry account strings from
 * PaymentInstructionLoader, to those whose credit-leg account is untyped or of a money type. It
 * then fills in sender, addressee and security display fields. Four lookups run against the
 * clearing database in order: ACCOUNT for the filter, COMPANY twice for sender and addressee, and
 * SECURITY for credit-leg symbols. The enrichment loops write into the same objects already placed
 * in the result list, so the returned items still receive the names and codes even though
 * filtering happens first.
 */
package ru.tordenor.clearing.registry.reports.loaders;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.registry.conf.properties.AProperties;
import ru.tordenor.clearing.registry.reports.bean.Account;
import ru.tordenor.clearing.registry.reports.bean.Company;
import ru.tordenor.clearing.registry.reports.bean.PaymentInstruction;
import ru.tordenor.clearing.registry.reports.bean.Security;
import ru.tordenor.clearing.registry.reports.loaders.helpers.AccountRowMapper;
import ru.tordenor.clearing.registry.reports.loaders.helpers.AccountType;
import ru.tordenor.clearing.registry.reports.loaders.helpers.CompanyRowMapper;
import ru.tordenor.clearing.registry.reports.loaders.helpers.SecurityRowMapper;

@Component
public class MoneyInstructionLoader extends PaymentInstructionLoader {

    /**
     * Account type keys accepted as money accounts. Only the database value is upper-cased before
     * the lookup in the filter loop, so the keys themselves are compared as they are.
     */
    private final Set<String> MONEY_ACCOUNT_TYPES = Set.of(
            AccountType.Clrn.getKey(),
            AccountType.Info.getKey(),
            AccountType.Anlt.getKey(),
            AccountType.Tran.getKey());

    protected MoneyInstructionLoader(AProperties properties, NamedParameterJdbcTemplate clearingJdbc) {
        super(properties, clearingJdbc);
    }

    @Override
    public List<PaymentInstruction> loadObjects() {
        // The result is built only from instructions whose credit account row comes back from
        // ACCOUNT, so an instruction whose credit account ID has no ACCOUNT row is dropped.
        List<PaymentInstruction> result = new ArrayList<>();
        List<PaymentInstruction> paymentInstructions = super.loadObjects();
        if (paymentInstructions.isEmpty()) {
            log.warn("PaymentInstructions not found.");
            return result;
        }
        // groupingBy rejects a null key, so every instruction must have a non-null credit account
        // ID here. The same holds for sender and addressee IDs further down.
        Map<Long, List<PaymentInstruction>> groupedPaymentInstruction = paymentInstructions.stream()
                .collect(Collectors.groupingBy(PaymentInstruction::getCreditLeg_accountId));
        // This list can repeat an ID, e.g. three instructions on account 7 give [7, 7, 7], but the
        // IN clause still returns that account row once.
        List<Long> ids = paymentInstructions.stream().map(PaymentInstruction::getCreditLeg_accountId).toList();
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("ids", ids);
        List<Account> accounts = clearingJdbc.query("select ID, ACCOUNT_TYPE from ACCOUNT where ID in (:ids)",
                parameterSource,
                new AccountRowMapper());
        // keep instructions whose credit account has no type or a money account type
        for (Account i : accounts) {
            if (i.getAccountType() == null || MONEY_ACCOUNT_TYPES.contains(i.getAccountType().toUpperCase())) {
                Long id = i.getId();
                List<PaymentInstruction> payments = groupedPaymentInstruction.get(id);
                if (!payments.isEmpty()) {
                    // Each passing account row adds its whole group, e.g. both instructions
                    // crediting account 7 are added when that single row passes.
                    result.addAll(payments);
                }
            }
        }
        // Sender fields are resolved from COMPANY by distinct sender ID. Instructions whose sender
        // has no COMPANY row keep their sender fields unset.
        Map<Long, List<PaymentInstruction>> groupedPaymentInstructionBySenderId = paymentInstructions.stream()
                .collect(Collectors.groupingBy(PaymentInstruction::getSenderId));
        List<Long> senderIds = new ArrayList<>(groupedPaymentInstructionBySenderId.keySet());
        parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("ids", senderIds);
        List<Company> companies = clearingJdbc.query("select ID, CLEARING_CODE, SHORT_NAME from COMPANY where ID in (:ids)",
                parameterSource,
                new CompanyRowMapper());
        for (Company i : companies) {
            Long id = i.getId();
            List<PaymentInstruction> payments = groupedPaymentInstructionBySenderId.get(id);
            if (payments != null) {
                for (PaymentInstruction paymentInstruction : payments) {
                    // The sender pair and the sender-company pair receive the same short name and
                    // clearing code.
                    paymentInstruction.setSender(i.getShortName());
                    paymentInstruction.setSenderClearingCode(i.getClearingCode());
                    paymentInstruction.setSenderCompanyClearingCode(i.getClearingCode());
                    paymentInstruction.setSenderCompanyShortName(i.getShortName());
                }
            }
        }
        // Mirrors the sender pass, with its own COMPANY query keyed by distinct addressee IDs.
        Map<Long, List<PaymentInstruction>> groupedPaymentInstructionByAddresseeId = paymentInstructions.stream()
                .collect(Collectors.groupingBy(PaymentInstruction::getAddresseeId));
        List<Long> addresseeIds = new ArrayList<>(groupedPaymentInstructionByAddresseeId.keySet());
        parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("ids", addresseeIds);
        List<Company> companies1 = clearingJdbc.query("select ID, CLEARING_CODE, SHORT_NAME from COMPANY where ID in (:ids)",
                parameterSource,
                new CompanyRowMapper());
        for (Company i : companies1) {
            Long id = i.getId();
            List<PaymentInstruction> payments = groupedPaymentInstructionByAddresseeId.get(id);
            if (payments != null) {
                for (PaymentInstruction paymentInstruction : payments) {
                    paymentInstruction.setAddressee(i.getShortName());
                    paymentInstruction.setAddresseeClearingCode(i.getClearingCode());
                    paymentInstruction.setAddresseeCompanyClearingCode(i.getClearingCode());
                    paymentInstruction.setAddresseeCompanyShortName(i.getShortName());
                }
            }
        }
        // Instructions without a credit-leg security are filtered out before grouping, because
        // groupingBy cannot take a null key. Their security field stays unset.
        Map<Long, List<PaymentInstruction>> groupedBySecurityId = paymentInstructions.stream()
                .filter(p -> p.getCreditLeg_securityId() != null)
                .collect(Collectors.groupingBy(PaymentInstruction::getCreditLeg_securityId));
        Set<Long> securityIds = groupedBySecurityId.keySet();
        MapSqlParameterSource parameterSourceSecurityIds = new MapSqlParameterSource();
        parameterSourceSecurityIds.addValue("ids", securityIds);
        // With no security IDs the query is skipped and an empty list is used, so no SELECT is
        // issued with an empty IN list.
        List<Security> securities = securityIds.isEmpty() ? List.of() : clearingJdbc.query("select ID, SECURITY_SYMBOL from SECURITY where ID in (:ids)",
                parameterSourceSecurityIds,
                new SecurityRowMapper());
        for (Security security : securities) {
            List<PaymentInstruction> paymentInstructionList = groupedBySecurityId.get(security.getId());
            if (paymentInstructionList != null) {
                for (PaymentInstruction paymentInstruction : paymentInstructionList) {
                    paymentInstruction.setSecurity(security.getSecuritySymbol());
                }
            }
        }
        // Only the filtered instructions are returned, although sender, addressee and security
        // fields were also written to the instructions that were filtered out.
        return result;
    }
}
