/*
 * Assembles one PaymentInstruction from a list of registry entries, a session id and an amount,
 * reading account, company, BIC symbol and security data through the Imdg maps. The first registry
 * entry designated L supplies the sender, the payee BIC and bank name, the credit leg and the
 * settlement date. The first entry designated C supplies the addressee and the debit leg. Set
 * sessionId and amount before calling build, since both are read only there.
 */
package ru.tordenor.clearing.service.builder;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.security.Security;
import ru.tordenor.platform.enumeration.CompanySymbol;
import ru.tordenor.platform.enumeration.InOutDirection;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

/**
 * This class is not a Spring bean: obtain it through builder(...) and configure it with the
 * chained setters. build does not reset the fields, so calling it again produces a new instruction
 * from the same settings.
 */
public class PaymentInstructionBuilder {
    private List<Registry> registries;
    private ImdgProvider imdgProvider;
    private Long sessionId;
    /**
     * The same amount is written to both the credit leg and the debit leg; it stays null if
     * amount(...) is never called.
     */
    private BigDecimal amount;

    public static PaymentInstructionBuilder builder(ImdgProvider imdgProvider,
                                                    List<Registry> registries) {
        return new PaymentInstructionBuilder(imdgProvider, registries);
    }

    private PaymentInstructionBuilder(ImdgProvider imdgProvider, List<Registry> registries) {
        this.imdgProvider = imdgProvider;
        this.registries = registries;
    }

    public PaymentInstructionBuilder sessionId(Long sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public PaymentInstructionBuilder amount(BigDecimal amount) {
        this.amount = amount;
        return this;
    }

    public PaymentInstruction build() {
        // The Imdg handles are looked up on each build rather than kept in fields.
        Imdg<Account> accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
        Imdg<Company> companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        Imdg<CompanySymbols> companySymbolsImdg = imdgProvider.getImdg("Map_CompanySymbols", CompanySymbols.class);
        Imdg<Security> securityImdg = imdgProvider.getImdg("Map_Security", Security.class);

        // Only the first matching entry of each designation is used, and any further L or C
        // entries are ignored. A null registries list fails here.
        Optional<Registry> registryLM = registries.stream()
                .filter(rgst -> RegistryDesignation.L.equalsByKey(rgst.getRegistryDesignation()))
                .findFirst();

        Optional<Registry> registryCM = registries.stream()
                .filter(rgst -> RegistryDesignation.C.equalsByKey(rgst.getRegistryDesignation()))
                .findFirst();

        PaymentInstruction paymentInstruction = new PaymentInstruction();

        // Each lookup below is null-checked, so a missing symbol, company, account or security
        // leaves its field unset instead of failing. The ids taken from the registry entry are
        // still copied.
        if (registryLM.isPresent()) {
            Registry registry = registryLM.get();

            paymentInstruction.setSenderId(registry.getCompanyId());
            CompanySymbols companySymbols = companySymbolsImdg.getFirstObjectByFieldValues(Map.of(
                    "companyId", registry.getCompanyId(),
                    "companySymbol", CompanySymbol.BIC.getKey()));
            if (companySymbols != null) {
                paymentInstruction.setPayeeBic(companySymbols.getCompanySymbolValue());
            }

            Company company = companyImdg.getSingleObjectByID(registry.getCompanyId());
            if (company != null) {
                paymentInstruction.setPayeeBankName(company.getShortName());
            }

            paymentInstruction.setPaymentDate(Instant.now());
            paymentInstruction.setCreditLeg_accountId(registry.getAccountId());
            paymentInstruction.setCreditLeg_amount(amount);

            Account account = accountImdg.getSingleObjectByID(paymentInstruction.getCreditLeg_accountId());
            if (account != null) {
                paymentInstruction.setCreditLeg_account(account.getAccount());
            }

            Security security = securityImdg.getSingleObjectByID(registry.getSecurityId());
            if (security != null) {
                paymentInstruction.setCreditLeg_securityId(security.getId());
            }
            // The settlement date comes only from the L entry; with no L entry it stays unset.
            paymentInstruction.setSettlementDate(registry.getSettlementDate());
        }

        if (registryCM.isPresent()) {
            Registry registry = registryCM.get();

            paymentInstruction.setAddresseeId(registry.getCompanyId());

            CompanySymbols companySymbols = null;
            // The addressee BIC is fetched only when the C entry has a counterPartyId, and the
            // lookup keys on the entry's own companyId, as on the sender side.
            if(registry.getCounterPartyId() != null) {
                companySymbols = companySymbolsImdg.getFirstObjectByFieldValues(Map.of(
                        "companyId", registry.getCompanyId(),
                        "companySymbol", CompanySymbol.BIC.getKey()));
            }
            if (companySymbols != null) {
                paymentInstruction.setAdresseeBic(companySymbols.getCompanySymbolValue());
            }

            Company company = companyImdg.getSingleObjectByID(registry.getCompanyId());
            if (company != null) {
                paymentInstruction.setAddresseeBankName(company.getShortName());
            }

            paymentInstruction.setDebitLeg_accountId(registry.getAccountId());

            Account account = accountImdg.getSingleObjectByID(registry.getAccountId());
            if (account != null) {
                paymentInstruction.setDebitLeg_account(account.getAccount());
            }

            paymentInstruction.setDebitLeg_amount(amount);

            Security security = securityImdg.getSingleObjectByID(registry.getSecurityId());
            if (security != null) {
                paymentInstruction.setDebitLeg_securityId(security.getId());
            }
        }

        // These fields are set whatever registries matched: credit out, debit in, a fixed status
        // string, the creation time and today's clearing date. With no L or C entry, the
        // instruction holds only these and the session id.
        paymentInstruction.setCreditLeg_direction(InOutDirection.out.getKey());
        paymentInstruction.setDebitLeg_direction(InOutDirection.in.getKey());
        paymentInstruction.setTransactionStatus("STLD");
        paymentInstruction.setCreated(Instant.now());
        paymentInstruction.setClearingDate(LocalDate.now());
        paymentInstruction.setSessionId(sessionId);

        return paymentInstruction;
    }
}
