/*
 * Validation rules for SDf01 records that report each failure as a bare ClearingError constant,
 * without the offending value. The company and account lookups store their results under the
 * Company and Account keys. The other three rules check the currency code, the date and the
 * account type on the record itself.
 */
package ru.tordenor.clearing.service.validation;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.Optional;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.sdf.SDf01;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

public enum Sdf01ValidationRule implements IValidationRule<ImdgValidationContext<SDf01>> {
    CompanyPresent {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf01> context) {
            SDf01 sdf01 = context.getValidatedObject();
            // Only null is rejected here, not blank text. The check also has to precede Map.of,
            // which does not accept null values.
            if (sdf01.getDeal() == null) {
                return of(ClearingError.CompanyNotFound);
            }
            Imdg<Company> companyImdg = context.obtainMap("Map_Company", Company.class);
            Company company = companyImdg.getFirstObjectByFieldValues(Map.of("tradingCode", sdf01.getDeal()));
            if (company == null) {
                return of(ClearingError.CompanyNotFound);
            }
            context.storeObject(ValidationStored.Company, company);
            return empty();
        }
    },
    AccountPresent {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf01> context) {
            SDf01 sdf01 = context.getValidatedObject();
            if (sdf01.getAccount() == null) {
                return of(ClearingError.AccountNotPresent);
            }
            Imdg<Account> accountImdg = context.obtainMap("Map_Account", Account.class);
            // Only accounts with the Clrn type key match, unlike
            // Sdf01NewValidationRule.AccountPresent, which also accepts Tran and Anlt.
            Account account = accountImdg.getFirstObjectByFieldValues(Map.of("account", sdf01.getAccount(), "accountType", AccountType.Clrn.getKey()));
            if (account == null) {
                return of(ClearingError.AccountNotPresent);
            }
            context.storeObject(ValidationStored.Account, account);
            return empty();
        }
    },
    CurrencyCode {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf01> context) {
            SDf01 sdf01 = context.getValidatedObject();
            // Only the exact code RUR passes; because equals is called on the literal, a null
            // currency code fails rather than throwing.
            if (!"RUR".equals(sdf01.getCurr_code())) {
                return of(ClearingError.CompanyDebitCheck);
            }
            return empty();
        }
    },
    CurrentDateOnly {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf01> context) {
            SDf01 sdf01 = context.getValidatedObject();
            // Null is checked first because this rule catches only DateTimeParseException, and
            // parsing null throws a different exception.
            if (sdf01.getDat() == null) {
                return of(ClearingError.IncorrectValue);
            }
            LocalDate date;
            try {
                date = LocalDate.parse(sdf01.getDat(), datFormatter);
            } catch (DateTimeParseException e) {
                return of(ClearingError.IncorrectValue);
            }
            // Same today-only rule as DatIsCurrentDt, in the system default time zone.
            if (!LocalDate.now().equals(date)) {
                return of(ClearingError.IncorrectValue);
            }
            return empty();
        }
    },
    accountType {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf01> context) {
            SDf01 sdf01 = context.getValidatedObject();
            // Only the exact value A passes; case and surrounding spaces are not normalised.
            if (!"A".equals(sdf01.getAcc_type())) {
                return of(ClearingError.SecurityNotFound);
            }
            return empty();
        }
    },;

    /**
     * Shared by all constants. Enum constants are created before this static field is set, but the
     * field is read only inside validate, so it is assigned by the time any rule runs.
     */
    private static final DateTimeFormatter datFormatter;

    static {
        datFormatter = DateTimeFormatter.ofPattern("dd.MM.yy");
    }

    public String ruleName() {
        return "Sdf01ValidationRule." + name();
    }
}
