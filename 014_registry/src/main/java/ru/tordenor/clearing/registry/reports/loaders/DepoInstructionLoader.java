/*
 * Narrows the payment instructions loaded by the parent to those whose credit-leg account is a
 * depository type or has no type, then fills in the sender, addressee and security display fields
 * from the ACCOUNT, COMPANY and SECURITY tables. Each lookup sends its IDs in one IN query and
 * maps the rows back through instructions grouped by that ID. Enrichment runs over the full parent
 * list after the filter step, and the result holds the same instances, so the returned
 * instructions carry the new fields.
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
public class DepoInstructionLoader extends PaymentInstructionLoader {
    /**
     * Membership is tested against the account type after upper-casing, so a key matches only when
     * it equals that upper-cased form.
     */
    private final Set<String> DEPO_ACCOUNT_TYPES = Set.of(AccountType.Depo.getKey(), AccountType.Dtrn.getKey());

    protected DepoInstructionLoader(AProperties properties, NamedParameterJdbcTemplate clearingJdbc) {
        super(properties, clearingJdbc);
    }

    @Override
    public List<PaymentInstruction> loadObjects() {
        List<PaymentInstruction> result = new ArrayList<>();
        List<PaymentInstruction> paymentInstructions = super.loadObjects();

        // An empty parent result returns a fresh empty list before any query runs, so no IN list
        // below is ever built from zero instructions.
        if (paymentInstructions.isEmpty()) {
            log.warn("PaymentInstructions not found.");
            return result;
        }

        // из объединения типов счетов DEPO и DTRN формируем список результатов
        var groupedPaymentInstruction = paymentInstructions.stream()
                .collect(Collectors.groupingBy(PaymentInstruction::getCreditLeg_accountId));

        // Several instructions can credit the same account, so the list may repeat an ID; a
        // repeated value in an IN list does not change which rows come back.
        List<Long> ids = paymentInstructions.stream().map(PaymentInstruction::getCreditLeg_accountId)
                .toList();
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("ids", ids);

        List<Account> accounts = clearingJdbc.query("select ID, ACCOUNT_TYPE from ACCOUNT where ID in (:ids)",
                parameterSource, new AccountRowMapper());


        for (var account : accounts) {
            // Accounts with a null type are kept alongside the depository types; for example, a
            // type that differs from a key only in letter case still matches, while any other
            // non-null type drops all of that account's instructions.
            if (account.getAccountType() == null
                    || DEPO_ACCOUNT_TYPES.contains(account.getAccountType().toUpperCase())) {
                Long id = account.getId();

                // Each returned account ID came from the instructions, and groupingBy only creates
                // groups that hold at least one element, so the group found here holds at least
                // one instruction.
                var payments = groupedPaymentInstruction.get(id);
                if (!payments.isEmpty()) {
                    result.addAll(payments);
                }
            }
        }

        // Grouping by sender and by addressee gives both the distinct IDs for the COMPANY queries
        // and the path from each company back to every instruction that names it.
        var groupedBySenderIds = paymentInstructions.stream()
                .collect(Collectors.groupingBy(PaymentInstruction::getSenderId));

        var groupedByAddresseeIds = paymentInstructions.stream()
                .collect(Collectors.groupingBy(PaymentInstruction::getAddresseeId));

        List<Long> senderIds = new ArrayList<>(groupedBySenderIds.keySet());
        List<Long> addresseeIds = new ArrayList<>(groupedByAddresseeIds.keySet());

        parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("ids", senderIds);

        List<Company> companiesSenderIds = clearingJdbc.query("select ID, CLEARING_CODE, SHORT_NAME "
                        + "from COMPANY where ID in (:ids)", parameterSource, new CompanyRowMapper());

        // A sender ID with no COMPANY row is never visited here, so those instructions keep
        // whatever sender fields the parent set.
        for (var company : companiesSenderIds) {
            List<PaymentInstruction> payments = groupedBySenderIds.get(company.getId());

            if (payments != null) {
                for (PaymentInstruction paymentInstruction : payments) {
                    paymentInstruction.setSender(company.getShortName());
                    paymentInstruction.setSenderClearingCode(company.getClearingCode());
                }
            }
        }

        parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("ids", addresseeIds);

        List<Company> companiesAddresseeId = clearingJdbc.query("select ID, CLEARING_CODE, SHORT_NAME "
                        + "from COMPANY where ID in (:ids)", parameterSource, new CompanyRowMapper());

        // Same join as for senders, filling the addressee name and clearing code instead.
        for (var company : companiesAddresseeId) {
            List<PaymentInstruction> payments = groupedByAddresseeIds.get(company.getId());

            if (payments != null) {
                for (PaymentInstruction paymentInstruction: payments) {
                    paymentInstruction.setAddressee(company.getShortName());
                    paymentInstruction.setAddresseeClearingCode(company.getClearingCode());
                }
            }
        }

        // Instructions without a credit-leg security are dropped before grouping, because
        // Collectors.groupingBy rejects null keys; their security field is left untouched.
        var groupedBySecurityId = paymentInstructions.stream()
                .filter(p -> p.getCreditLeg_securityId() != null)
                .collect(Collectors.groupingBy(PaymentInstruction::getCreditLeg_securityId));
        Set<Long> securityIds = groupedBySecurityId.keySet();
        MapSqlParameterSource parameterSourceSecurityIds = new MapSqlParameterSource();
        parameterSourceSecurityIds.addValue("ids", securityIds);

        // When no instruction names a security the query is skipped, so no statement is sent with
        // an empty IN list.
        List<Security> securities = securityIds.isEmpty() ? List.of() : clearingJdbc.query("select ID, SECURITY_SYMBOL from SECURITY where ID in (:ids)",
                parameterSourceSecurityIds, new SecurityRowMapper());

        for (Security security : securities) {
            List<PaymentInstruction> paymentInstructionList = groupedBySecurityId.get(security.getId());
            if (paymentInstructionList != null) {
                for (PaymentInstruction paymentInstruction : paymentInstructionList) {
                    paymentInstruction.setSecurity(security.getSecuritySymbol());
                }
            }
        }

        // Holds only the filtered instructions, already enriched through the shared object
        // references.
        return result;
    }
}
