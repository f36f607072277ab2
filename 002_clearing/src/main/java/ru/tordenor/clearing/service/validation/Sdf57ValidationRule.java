/*
 * Validates an SDF00057 record (SDf57) in three steps that share state through the validation
 * context. The first two rules look up the debit and credit company by trading code and the debit
 * and credit account by account number in the IMDG maps. Each hit is stored under its
 * ValidationStored key, and a rule fails only when neither side is found. The third rule reads
 * those stored objects back, so it means something only when run after both lookups in the same
 * context. It then checks that each found account belongs to its found company.
 */
package ru.tordenor.clearing.service.validation;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.sdf.SDf57;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.validation.IValidationRule;

/** Правила валидации СДФ00057. */
public enum Sdf57ValidationRule implements IValidationRule<ImdgValidationContext<SDf57>> {

    CompanyDebOrCredPresent {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf57> context) {
            var sdf57 = context.getValidatedObject();
            // Each lookup takes the first match by exact tradingCode. An empty code skips that
            // side, which leaves its Optional empty and stores nothing.
            var companyImdg = context.<Company>obtainMap("Map_Company", Company.class);
            Optional<Company> companyDebFound = Optional.empty();
            Optional<Company> companyCredFound = Optional.empty();
            if (!TextUtil.isEmpty(sdf57.getDeal_deb())) {
                companyDebFound = Optional.ofNullable(companyImdg.getFirstObjectByFieldValues(Map.of("tradingCode", sdf57.getDeal_deb())));
                companyDebFound.ifPresent(companyDeb -> context.storeObject(ValidationStored.Sdf57CompanyDeb, companyDeb));
            }
            if (!TextUtil.isEmpty(sdf57.getDeal_cred())) {
                companyCredFound = Optional.ofNullable(companyImdg.getFirstObjectByFieldValues(Map.of("tradingCode", sdf57.getDeal_cred())));
                companyCredFound.ifPresent(companyCred -> context.storeObject(ValidationStored.Sdf57CompanyCred, companyCred));
            }

            // One found side is enough to pass: with dealDeb found and dealCred unknown there is
            // no error. The message quotes both raw codes, empty ones included.
            if (companyDebFound.isEmpty() && companyCredFound.isEmpty()) {
                return of(ClearingError.CompanyNotFound, String.format("dealDeb = '%s'/ dealCred = '%s'", sdf57.getDeal_deb(), sdf57.getDeal_cred()));
            }  else {
                return empty();
            }
        }
    }, AccountDebOrCredPresent {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf57> context) {
            var sdf57 = context.getValidatedObject();
            // Follows the company rule but matches on the account field. The credit side reads
            // getAcc_kr.
            var accountImdg = context.<Account>obtainMap("Map_Account", Account.class);
            Optional<Account> accountDebFound = Optional.empty();
            Optional<Account> accountCredFound = Optional.empty();
            if (!TextUtil.isEmpty(sdf57.getAcc_deb())) {
                accountDebFound = Optional.ofNullable(accountImdg.getFirstObjectByFieldValues(Map.of("account", sdf57.getAcc_deb())));
                accountDebFound.ifPresent(accountDeb -> context.storeObject(ValidationStored.Sdf57AccountDeb, accountDeb));
            }
            if (!TextUtil.isEmpty(sdf57.getAcc_kr())) {
                accountCredFound = Optional.ofNullable(accountImdg.getFirstObjectByFieldValues(Map.of("account", sdf57.getAcc_kr())));
                accountCredFound.ifPresent(accountCred -> context.storeObject(ValidationStored.Sdf57AccountCred, accountCred));
            }

            if (accountDebFound.isEmpty() && accountCredFound.isEmpty()) {
                return of(ClearingError.AccountNotPresent, String.format("accDeb = '%s'/ accCred = '%s'", sdf57.getAcc_deb(), sdf57.getAcc_kr()));
            }  else {
                return empty();
            }
        }
    }, AccountAndCompanyMatch {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf57> context) {
            var companyDeb = context.<Company>getStoredObject(ru.tordenor.clearing.service.validation.ValidationStored.Sdf57CompanyDeb);
            var companyCred = context.<Company>getStoredObject(ru.tordenor.clearing.service.validation.ValidationStored.Sdf57CompanyCred);
            var accountDeb = context.<Account>getStoredObject(ru.tordenor.clearing.service.validation.ValidationStored.Sdf57AccountDeb);
            var accountCred = context.<Account>getStoredObject(ru.tordenor.clearing.service.validation.ValidationStored.Sdf57AccountCred);

            // Проверяется только пара, где найдены и компания, и счет
            BiFunction<Company, Account, Optional<EnumMessage>> check = (cmp, acc) -> {
                // A pair missing either object is skipped rather than failed, because reporting
                // absence is the job of the two presence rules.
                if (cmp == null || acc == null) {
                    return empty();
                }
                // An account belongs to a company when the company's id equals the account's
                // companyId. The error names the account number and the company's clearing code.
                if (!Objects.equals(cmp.getId(), acc.getCompanyId())) {
                    return of(ClearingError.AccountIsNotMatchedWithCompany,
                            acc.getAccount(), cmp.getClearingCode());
                } else {
                    return empty();
                }
            };

            // The debit pair is checked first, and the credit pair only when the debit pair gives
            // no error. So at most one mismatch is reported: with both pairs mismatched, only the
            // debit one appears.
            return check.apply(companyDeb, accountDeb)
                    .or(() -> check.apply(companyCred, accountCred));
        }
    };

    @Override
    public String ruleName() {
        // Gives names such as Sdf57ValidationRule.AccountAndCompanyMatch. The class literal is
        // used because a constant with a body is an anonymous subclass, and its
        // getClass().getSimpleName() is empty.
        return Sdf57ValidationRule.class.getSimpleName() + "." + name();
    }
}
