/*
 * Validation rules for a new bank account request, each run against an IMDG-backed context that
 * exposes the request and named in-memory maps. Each rule returns an empty Optional when it passes
 * or an error message, often with the name of the offending field. Two rules look up stored data:
 * the owning company must exist and be active, and no active account may already have the same
 * number. The other two rules check that required text fields are filled in, with extra fields
 * required for RUB accounts.
 */
package ru.tordenor.clearing.account.validation;

import java.util.Map;
import java.util.Optional;

import org.springframework.util.StringUtils;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.BankAccountNewRequest;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Правила валидации BankAccountNewRequest
 */
public enum AccountValidationRule implements IValidationRule<ImdgValidationContext<BankAccountNewRequest>> {

    /**
     * The company is looked up by its id in the company map. A missing company and an inactive
     * company give different errors.
     */
    CompanyPresent {

        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<BankAccountNewRequest> context) {
            final BankAccountNewRequest bankAccount = context.getValidatedObject();

            final Imdg<Company> companyImdg = context.obtainMap("Map_Company", Company.class);
            final Company company = companyImdg.getSingleObjectByID(bankAccount.getCompanyId());

            if (company == null) {
                return of(AccountError.CompanyNotFound);
            }

            // Only the Active workflow status passes. Any other status key gives CompanyNotActive.
            if (!Status.Active.equalsByKey(company.getWorkflowStatus())) {
                return of(AccountError.CompanyNotActive);
            }

            return empty();
        }
    },
    /**
     * Only an active account with the same number blocks the request. An inactive account with
     * that number lets it pass.
     */
    AccountIsNew {
        @Override
        public Optional<EnumMessage> validate(final ImdgValidationContext<BankAccountNewRequest> context) {
            final BankAccountNewRequest bankAccountRequest = context.getValidatedObject();

            final Imdg<Account> accountImdg = context.obtainMap("Map_Account", Account.class);
            // Both field values must match for an account to count, e.g. account "40702…" with the
            // Active status key.
            final Account account = accountImdg.getFirstObjectByFieldValues(Map.of(
                    "account", bankAccountRequest.getAccount(),
                    "status", Status.Active.getKey()));

            if (account != null) {
                return of(AccountError.AccountAlreadyExist);
            }

            return empty();
        }
    },
    /**
     * Fields are checked in a fixed order and only the first empty one is reported. If both
     * currency and bankName are empty, only "currency" comes back. StringUtils.isEmpty treats null
     * and "" as empty, but a string of only spaces passes.
     */
    RequiredFields {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<BankAccountNewRequest> context) {
            final BankAccountNewRequest accountReq = context.getValidatedObject();

            if (StringUtils.isEmpty(accountReq.getCurrency())) {
                return of(AccountError.WrongFieldValue, "currency");
            }
            if (StringUtils.isEmpty(accountReq.getBankIdentificationCode())) {
                return of(AccountError.WrongFieldValue, "bankIdentificationCode");
            }
            if (StringUtils.isEmpty(accountReq.getBankName())) {
                return of(AccountError.WrongFieldValue, "bankName");
            }
            if (StringUtils.isEmpty(accountReq.getAccount())) {
                return of(AccountError.WrongFieldValue, "account");
            }
            if (StringUtils.isEmpty(accountReq.getDestination())) {
                return of(AccountError.WrongFieldValue, "destination");
            }
            if (StringUtils.isEmpty(accountReq.getCompanyId())) {
                return of(AccountError.WrongFieldValue, "companyId");
            }
            return empty();
        }
    },
    /**
     * Applies only when the currency is exactly "RUB". Any other currency, and a null currency,
     * skips these checks and passes.
     */
    RubRequiredFields {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<BankAccountNewRequest> context) {
            final BankAccountNewRequest accountReq = context.getValidatedObject();

            if ("RUB".equals(accountReq.getCurrency())) {

                if (StringUtils.isEmpty(accountReq.getCorrespondentAccount())) {
                    return of(AccountError.WrongFieldValue, "correspondentAccount");
                }

                if (StringUtils.isEmpty(accountReq.getCorrespondentAccountName())) {
                    return of(AccountError.WrongFieldValue, "correspondentAccountName");
                }

                if (StringUtils.isEmpty(accountReq.getTaxpayerIdentificationNumber())) {
                    return of(AccountError.WrongFieldValue, "taxpayerIdentificationNumber");
                }

                if (StringUtils.isEmpty(accountReq.getTaxRegistrationReasonCode())) {
                    return of(AccountError.WrongFieldValue, "taxRegistrationReasonCode");
                }
            }
            return empty();
        }
    };

    /**
     * Gives a qualified name for the rule, e.g. "AccountValidationRule.RequiredFields".
     */
    public String ruleName() {
        return "AccountValidationRule." + name();
    }
}
