/*
 * Validates an SDf08 statement inside an ImdgValidationContext. Each enum constant is one rule: it
 * reads the statement, looks it up in a named IMDG map, and returns either an error message or an
 * empty Optional. CompanyPresent matches the client name against company full names.
 * AccountPresent matches the depo code against Depo-type accounts. InstrumentPresent searches
 * fixed-income securities and then equity securities by symbol. The company and account rules put
 * what they find into the context under ValidationStored keys, so later steps sharing that context
 * can read them; the instrument rule stores nothing.
 */
package ru.tordenor.clearing.service.validation;

import java.util.Map;
import java.util.Optional;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.instrument.issue.EquitySecurity;
import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeSecurity;
import ru.zennonia.classes.statics.data.sdf.SDf08;
import ru.zennonia.classes.statics.data.security.Security;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.error.ClearingErrorInternal;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Валидация выписки {@link ru.zennonia.classes.statics.data.sdf.SDf08}
 */
public enum Sdf08NewValidationRule implements IValidationRule<ImdgValidationContext<SDf08>> {
    /**
     * Компания с таким именем есть в базе данных
     */
    @Deprecated
    CompanyPresent {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf08> context) {
            var sdf08 = context.getValidatedObject();
            var companyImdg = context.obtainMap("Map_Company", Company.class);
            // An empty client name fails at once without querying the map, and the empty value
            // itself becomes the message argument.
            if(TextUtil.isEmpty(sdf08.getClientName())) {
                return of(ClearingError.CompanyNotFoundB, sdf08.getClientName());
            }
            // Only the first company whose fullName equals the client name is taken, so duplicate
            // names are not reported.
            var company = companyImdg.<Company>getFirstObjectByFieldValues(Map.of("fullName", sdf08.getClientName()));
            if (company == null) {
                return of(ClearingError.CompanyNotFoundB, sdf08.getClientName());
            }
            // The company is stored only on success, so a reader of Sdf08Company finds nothing
            // when this rule failed.
            context.storeObject(ValidationStored.Sdf08Company, company);
            return empty();
        }
    },
    /**
     * Есть депозитарный счет с таким номером
     */
    AccountPresent {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf08> context) {
            var sdf08 = context.getValidatedObject();
            var accountImdg = context.obtainMap("Map_Account", Account.class);
            // Both the account number and the Depo type must match. The depo code is checked
            // only for null beforehand.
            if (sdf08.getDepoCode() == null) {
                // The error is reported with the null code as its argument.
                return of(ClearingErrorInternal.AccountNotPresent, sdf08.getDepoCode());
            }
            var acc = accountImdg.<Account>getFirstObjectByFieldValues(Map.of(
                    "account", sdf08.getDepoCode(),
                    "accountType", AccountType.Depo.getKey())
            );
            if (acc == null) {
                return of(ClearingErrorInternal.AccountNotPresent, sdf08.getDepoCode());
            }
            context.storeObject(ValidationStored.Sdf08Account, acc);
            return empty();
        }
    },
    /**
     * Инструмент с таким кодом есть в базе
     */
    InstrumentPresent {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf08> context) {
            var sdf08 = context.getValidatedObject();
            var fxIncmSecImdg = context.obtainMap("Map_FixedIncomeSecurity", FixedIncomeSecurity.class);
            var equityImdg = context.obtainMap("Map_EquitySecurity", EquitySecurity.class);
            if (sdf08.getSecurityCode() == null) {
                return of(ClearingError.SecurityNotFound, sdf08.getSecurityCode());
            }
            // Fixed-income securities are searched first. If a symbol exists in both maps, the
            // fixed-income one wins and the equity map is never queried; both types are held as
            // the common Security type.
            Security security = fxIncmSecImdg.<FixedIncomeSecurity>getFirstObjectByFieldValues(Map.of("securitySymbol", sdf08.getSecurityCode()));
            if (security == null) {
                security = equityImdg.<EquitySecurity>getFirstObjectByFieldValues(Map.of("securitySymbol", sdf08.getSecurityCode()));
            }
            // The error is returned only when neither map has the symbol.
            if (security == null) {
                return of(ClearingError.SecurityNotFound, sdf08.getSecurityCode());
            }
            // The found security is not stored in the context, so this rule only proves that it
            // exists.
            return empty();
        }
    };
    @Override
    public String ruleName() {
        // Prefixes the constant name with the enum's simple name, e.g.
        // "Sdf08NewValidationRule.AccountPresent".
        return "Sdf08NewValidationRule." + this.name();
    }
}
