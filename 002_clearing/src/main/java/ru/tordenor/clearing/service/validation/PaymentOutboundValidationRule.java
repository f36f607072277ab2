/*
 * Validates an outbound payment request through five rule constants, each returning an empty
 * Optional on success or the first error it finds. RequiredFields checks the request on its own.
 * The account and addressee rules look records up in the grid maps and store each match in the
 * validation context under a ValidationStored key. TcrPresent reads the stored credit account and
 * addressee back, so CreditLegAccount and AddresseePresent must already have passed when it runs;
 * it then stores the resolved trading clearing registry.
 */
package ru.tordenor.clearing.service.validation;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryList;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.platform.messaging.domain.cud.payment.PIClearingOutbondActionNewRequest;
import ru.tordenor.clearing.service.AnltSearcher;
import ru.tordenor.clearing.service.TcrSearcher;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

public enum PaymentOutboundValidationRule
        implements IValidationRule<ImdgValidationContext<PIClearingOutbondActionNewRequest>> {

    /**
     * Checks stop at the first failure, so a request missing both senderId and addresseeId reports
     * only senderId.
     */
    RequiredFields {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<PIClearingOutbondActionNewRequest> context) {
           PIClearingOutbondActionNewRequest pmtOut = context.getValidatedObject();
           if (pmtOut.getSenderId() == null) {
               return of(ClearingError.RequiredFieldEmpty,
                       "senderId"
               );
           }
            if (pmtOut.getAddresseeId() == null) {
                return of(ClearingError.RequiredFieldEmpty,
                        "addresseeId"
                );
            }
            // The null check on the amount has to come before the sign check below, because that
            // check calls compareTo on it.
            if (pmtOut.getCreditLeg_amount() == null) {
                return of(ClearingError.RequiredFieldEmpty,
                        "creditLeg_amount"
                );
            }
            // Only negative amounts fail: -0.01 is rejected with WrongFieldValue, while 0 passes.
            if (pmtOut.getCreditLeg_amount().compareTo(BigDecimal.ZERO) < 0) {
                return of(ClearingError.WrongFieldValue,
                        "creditLeg_amount"
                );
            }
            if (pmtOut.getCreditLeg_accountId() == null) {
                return of(ClearingError.RequiredFieldEmpty,
                        "creditLeg_accountId"
                );
            }
            if (pmtOut.getDebitLeg_accountId() == null) {
                return of(ClearingError.RequiredFieldEmpty,
                        "debitLeg_accountId"
                );
            }

            return empty();
        }
    },

    /**
     * Accepts the credit leg only if an account with that id exists and has the Info account type.
     * An existing account of any other type gets the same WrongFieldValue as a missing one.
     */
    CreditLegAccount {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<PIClearingOutbondActionNewRequest> context) {
            PIClearingOutbondActionNewRequest pmtOut = context.getValidatedObject();
            Imdg<Account> accImdg = context.obtainMap("Map_Account", Account.class);
            ImdgPredicateBuilder pb = accImdg.predicateBuilder();
            Account acc = accImdg.getSingleObjectByPredicate(
                    pb.and(
                            pb.equals("id", pmtOut.getCreditLeg_accountId()),
                            pb.equals("accountType", AccountType.Info.getKey())
                    )
            );
            if (acc == null) {
                return of(ClearingError.WrongFieldValue,
                        "creditLeg_accountId"
                );
            }
            // TcrPresent reads the credit account's id and currency from this stored object.
            context.storeObject(
                    ValidationStored.PIOutboundAccountCred,
                    acc
            );
            return empty();
        }
    },

    /**
     * Works like CreditLegAccount for the debit leg but requires the Bank account type, and stores
     * the match under PIOutboundAccountDeb.
     */
    DebitLegAccount {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<PIClearingOutbondActionNewRequest> context) {
            PIClearingOutbondActionNewRequest pmtOut = context.getValidatedObject();
            Imdg<Account> accImdg = context.obtainMap("Map_Account", Account.class);
            ImdgPredicateBuilder pb = accImdg.predicateBuilder();
            Account acc = accImdg.getSingleObjectByPredicate(
                    pb.and(
                            pb.equals("id", pmtOut.getDebitLeg_accountId()),
                            pb.equals("accountType", AccountType.Bank.getKey())
                    )
            );
            if (acc == null) {
                return of(ClearingError.WrongFieldValue,
                        "debitLeg_accountId"
                );
            }
            context.storeObject(
                    ValidationStored.PIOutboundAccountDeb,
                    acc
            );
            return empty();
        }
    },

    AddresseePresent {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<PIClearingOutbondActionNewRequest> context) {
            PIClearingOutbondActionNewRequest validatedObject = context.getValidatedObject();

            Imdg<Company> cmpImdg = context.obtainMap("Map_Company", Company.class);
            // The addressee is looked up by id alone, with no status filter.
            Company addressee = cmpImdg.getSingleObjectByID(validatedObject.getAddresseeId());

            if (addressee == null) {
                return of(ClearingError.WrongFieldValue,
                        "addresseeId"
                );
            }
            // TcrPresent compares this company's id with the company found for the credit account.
            context.storeObject(
                    ValidationStored.PIOOutboundAddressee,
                    addressee
            );
            return Optional.empty();
        }
    },

    TcrPresent {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<PIClearingOutbondActionNewRequest> context) {
            Account accCred = context.getStoredObject(ValidationStored.PIOutboundAccountCred);
             Company addressee = context.getStoredObject(ValidationStored.PIOOutboundAddressee);

            Imdg<TradingClearingRegistry> tcrImdg = context.obtainMap("Map_TradingClearingRegistry",
                    TradingClearingRegistry.class);
            Imdg<TradingClearingRegistryList> tcrListImdg = context.obtainMap("Map_TradingClearingRegistryList",
                    TradingClearingRegistryList.class);
            Imdg<Company> companyImdg = context.obtainMap("Map_Company", Company.class);
            Imdg<Account> accountImdg = context.obtainMap("Map_Account", Account.class);

            TcrSearcher tcrSearcher = new TcrSearcher(tcrImdg, tcrListImdg, companyImdg, accountImdg);
            // The search runs on the credit account's id and currency. When it fails, the search's
            // own error is returned unchanged instead of a rule-specific one.
            AnltSearcher.AnltSearch srchRes = tcrSearcher.searchByAccountId(accCred.getId(), accCred.getCurrency());
            if (!srchRes.isFound()) {
                return Optional.of(srchRes.getError());
            }

            // The company match is enforced only when the search resolved a company; with no
            // company the check is skipped and only the TCR is required. Objects.equals keeps the
            // comparison from failing on a null id.
            if (srchRes.getCompany() != null) {
                if (!Objects.equals(srchRes.getCompany().getId(), addressee.getId())) {
                    return of(ClearingError.AccountIsNotMatchedWithCompany, 
                            accCred.getId(), addressee.getId()
                    );
                }
            }

            // A search can report found and still carry no TCR, so the registry is checked for
            // null as well.
            TradingClearingRegistry tcr = srchRes.getTcr();
            if (tcr == null) {
                return of(ClearingError.RecordNotFound, 
                        "TCR"
                );
            }

            context.storeObject(
                    ValidationStored.PIOutboundTcr,
                    tcr
            );


            return Optional.empty();
        }
    }
    ;

    private static final Logger log = LoggerFactory.getLogger(PaymentOutboundValidationRule.class);

    /**
     * Prefixes the constant with the enum's simple name, e.g.
     * PaymentOutboundValidationRule.TcrPresent.
     */
    public String ruleName() {
        return PaymentOutboundValidationRule.class.getSimpleName() + "." + name();
    }

}
