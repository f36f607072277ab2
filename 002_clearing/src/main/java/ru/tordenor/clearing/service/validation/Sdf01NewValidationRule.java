/*
 * Validation rules for SDf01 records. CompanyPresent finds the firm by the deal code, and
 * AccountPresent finds the account among Clrn, Tran and Anlt account types, both through SQL-style
 * conditions and both storing their results in the context. AccountType and DatIsCurrentDt check
 * fields of the record itself. Record values are put into the conditions only after escapeSql
 * doubles their single quotes.
 */
package ru.tordenor.clearing.service.validation;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.sdf.SDf01;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.platform.enumeration.AccType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.validation.IValidationRule;

public enum Sdf01NewValidationRule implements IValidationRule<ImdgValidationContext<SDf01>> {
    CompanyPresent { // Проверка что существует компания дающая поручение(по коду)
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf01> context) {
            SDf01 sdf01 = context.getValidatedObject();
            Imdg<Company> companyImdg = context.obtainMap("Map_Company", Company.class);
            // A blank deal code is rejected with CompanyNotFoundB before any condition is built.
            if (TextUtil.isEmpty(sdf01.getDeal())) {
                return of(ClearingError.CompanyNotFoundB, sdf01.getDeal());
            }
            // The deal code becomes a quoted literal inside the condition, so it passes through
            // escapeSql first.
            Company company = companyImdg.getFirstObjectBySQL("tradingCode = '" + escapeSql(sdf01.getDeal()) + "'");
            if (company == null) {
                return of(ClearingError.CompanyNotFoundB, sdf01.getDeal());
            }
            context.storeObject(ValidationStored.Sdf01Company, company);
            return empty();
        }
    },
    AccountType { //проверка вида счета
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf01> context) {
            SDf01 sdf01 = context.getValidatedObject();
            // Only AccType A or B pass; otherwise the raw acc_type goes into the error.
            if (!IEnumKey.contains(sdf01.getAcc_type(), AccType.A, AccType.B)) {
                return of(ClearingError.AccountWrongType, sdf01.getAcc_type());
            }
            return empty();
        }
    },
    AccountPresent { //проверка наличия счета
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf01> context) {
            SDf01 sdf01 = context.getValidatedObject();
            Imdg<Account> accountImdg = context.obtainMap("Map_Account", Account.class);
            // The account must match exactly. The three type alternatives are joined with or
            // inside parentheses so that the account condition applies to each of them.
            Account acc = accountImdg.getFirstObjectBySQL("account = '" + escapeSql(sdf01.getAccount()) + "' and (accountType='" + ru.tordenor.platform.enumeration.AccountType.Clrn.getKey() + "' or accountType='" + ru.tordenor.platform.enumeration.AccountType.Tran.getKey() +
                "' or accountType='" + ru.tordenor.platform.enumeration.AccountType.Anlt.getKey() + "' )");
            if (acc == null) {
                return of(ClearingError.AccountNotPresent, sdf01.getAccount());
            }
            context.storeObject(ValidationStored.Sdf01Account, acc);
            return empty();
        }
    },
    DatIsCurrentDt { //проверка даты операции: действительна на текущий день
        // Each constant body holds its own formatter. The dd.MM.yy pattern needs two digits per
        // field, so "5.3.24" fails to parse.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yy");

        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf01> context) {

            SDf01 sdf01 = context.getValidatedObject();
            LocalDate parse;
            try {
                parse = LocalDate.parse(sdf01.getDat(), formatter);
            } catch (Exception e) {
                return of(ClearingError.OperationCanBeRunForTodayOnly, sdf01.getDat());
            }
            // The parsed date must equal today in the system default time zone.
            if (!LocalDate.now().equals(parse)) {
                return of(ClearingError.OperationCanBeRunForTodayOnly, sdf01.getDat());
            }
            return empty();
        }},
    ;

    // экранирование кавычек для значений, подставляемых в SQL-условие
    static String escapeSql(String value) {
        // A value like AB'C becomes AB''C; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    public String ruleName() {
        return "Sdf01NewValidationRule." + name();
    }
}
