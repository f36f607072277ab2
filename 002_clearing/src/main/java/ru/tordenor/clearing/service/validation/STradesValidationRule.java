/*
 * Validation rules for STrades records. Each rule looks up a referenced entity in a named map from
 * the validation context. If the reference is blank or unknown, the rule returns a ClearingError
 * message carrying the offending code. Otherwise it stores the found entity under a
 * ValidationStored key and returns empty(). The three security rules are alternative lookups that
 * write the same STradesSecurity key. TradingClearingRegistryPresent reads the company stored by
 * CompanyPresent, so in one context it can only succeed after CompanyPresent has passed.
 */
package ru.tordenor.clearing.service.validation;

import java.util.Map;
import java.util.Optional;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.misc.STrades;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.security.MoneyMarketSecurity;
import ru.zennonia.classes.statics.data.security.Security;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.specific.SecuritySelector;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Each constant overrides validate with its own check, and the constant's name becomes part of the
 * identifier returned by ruleName.
 */
public enum STradesValidationRule implements IValidationRule<ImdgValidationContext<STrades>> {

    SecurityPresentFond { // Ищем ценную бумагу по symbol
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<STrades> context) {
            STrades validatedObject = context.getValidatedObject();
            // A blank code is rejected before any map is touched, and the error then carries that
            // blank value itself.
            if (TextUtil.isEmpty(validatedObject.getSecCode())) {
                return of(ClearingError.SecurityNotFound, validatedObject.getSecCode());
            }
            // The selector spans the fixed income, money market, equity and currency pair maps, so
            // a symbol from any of these kinds is accepted.
            SecuritySelector<Security> slctr =
                new SecuritySelector<>(
                    context.obtainMap("Map_FixedIncomeSecurity", Security.class),
                    context.obtainMap("Map_MoneyMarketSecurity", Security.class),
                    context.obtainMap("Map_EquitySecurity", Security.class),
                    context.obtainMap("Map_CurrencyPairSecurity", Security.class)
                );
            // Only the lookup uses the trimmed code; the error below reports the code as received,
            // surrounding spaces included.
            Security security = slctr.selectSecurityBySymbol(validatedObject.getSecCode().trim());
            if (security == null) {
                return of(ClearingError.SecurityNotFound, validatedObject.getSecCode());
            }
            // Later rules and consumers of the context read the matched security under this key.
            context.storeObject(ValidationStored.STradesSecurity, security);
            return empty();
        }
    },
    SecurityPresentDeposit { // Ищем ценную бумагу по первым 7 символам symbol среди MoneyMarketSecurity
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<STrades> context) {
            STrades validatedObject = context.getValidatedObject();
            if (TextUtil.isEmpty(validatedObject.getSecCode())) {
                return of(ClearingError.SecurityNotFound, validatedObject.getSecCode());
            }
            String secCode = validatedObject.getSecCode().trim();
            // Only the first seven characters of the trimmed code are matched: "  ABCDEFGHIJ "
            // becomes "ABCDEFG", while "ABC" is kept whole because min(7, 3) is 3.
            secCode = secCode.substring(0, Math.min(7, secCode.length()));
            // Unlike the other two security rules, only money market securities are searched, by
            // exact match on securitySymbol.
            Imdg<MoneyMarketSecurity> securityImdg = context.obtainMap("Map_MoneyMarketSecurity", MoneyMarketSecurity.class);
            Security security = securityImdg.getFirstObjectByFieldValues(Map.of("securitySymbol", secCode));
            if (security == null) {
                // The error reports the shortened code that was actually searched for.
                return of(ClearingError.SecurityNotFound, secCode);
            }
            context.storeObject(ValidationStored.STradesSecurity, security);
            return empty();

        }
    },
    /**
     * Same lookup over all four security maps as SecurityPresentFond, but here the trimmed code is
     * used both for the search and in the error message.
     */
    SecurityPresentCurrencyPair { // Ищем ценную бумагу по symbol
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<STrades> context) {
            STrades validatedObject = context.getValidatedObject();
            if (TextUtil.isEmpty(validatedObject.getSecCode())) {
                return of(ClearingError.SecurityNotFound, validatedObject.getSecCode());
            }
            String secCode = validatedObject.getSecCode().trim();

            SecuritySelector<Security> slctr =
                new SecuritySelector<>(
                    context.obtainMap("Map_FixedIncomeSecurity", Security.class),
                    context.obtainMap("Map_MoneyMarketSecurity", Security.class),
                    context.obtainMap("Map_EquitySecurity", Security.class),
                    context.obtainMap("Map_CurrencyPairSecurity", Security.class)
                );
            Security security = slctr.selectSecurityBySymbol(secCode);
            if (security == null) {
                return of(ClearingError.SecurityNotFound, secCode);
            }
            context.storeObject(ValidationStored.STradesSecurity, security);

            return empty();

        }
    },
    CompanyPresent { // Ищем компанию по коду FirmId
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<STrades> context) {
            STrades validatedObject = context.getValidatedObject();
            if (TextUtil.isEmpty(validatedObject.getFirmId())) {
                return of(ClearingError.CompanyNotFound, validatedObject.getFirmId());
            }
            Imdg<Company> companyImdg = context.obtainMap("Map_Company", Company.class);
            // FirmId is matched against tradingCode as given, without trimming.
            Company company = companyImdg.getFirstObjectByFieldValues(Map.of("tradingCode", validatedObject.getFirmId()));
            if (company == null) {
                return of(ClearingError.CompanyNotFound, validatedObject.getFirmId());
            }
            // TradingClearingRegistryPresent depends on this stored company.
            context.storeObject(ValidationStored.STradesCompany, company);
            return empty();
        }
    },
    CounterCompanyPresent { // Ищем контрагента по коду CpFirmId
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<STrades> context) {
            STrades validatedObject = context.getValidatedObject();
            if (TextUtil.isEmpty(validatedObject.getCpFirmId())) {
                return of(ClearingError.CompanyNotFound, validatedObject.getCpFirmId());
            }
            Imdg<Company> companyImdg = context.obtainMap("Map_Company", Company.class);
            // Same lookup as CompanyPresent but for CpFirmId, stored under its own key so both
            // sides of the trade stay available.
            Company company = companyImdg.getFirstObjectByFieldValues(Map.of("tradingCode", validatedObject.getCpFirmId()));
            if (company == null) {
                return of(ClearingError.CompanyNotFound, validatedObject.getCpFirmId());
            }
            context.storeObject(ValidationStored.STradesCounterCompany, company);
            return empty();

        }
    },
    TradingClearingRegistryPresent { // Ищем код подразделения клиринга Account
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<STrades> context) {
            STrades validatedObject = context.getValidatedObject();
            if (TextUtil.isEmpty(validatedObject.getAccount())) {
                // With a blank account, the message gets an empty first argument followed by the
                // account value.
                return of(ClearingError.TradingClearingRegistryNotFound, "", validatedObject.getAccount());
            }
            // If CompanyPresent has not stored a company, the rule reports CompanyNotFound for
            // FirmId instead of searching the registry.
            if (context.<Company>getStoredObject(ValidationStored.STradesCompany) == null) {
                return of(ClearingError.CompanyNotFound, validatedObject.getFirmId());
            }
            Imdg<TradingClearingRegistry> tradingClearingRegistryImdg = context.obtainMap("Map_TradingClearingRegistry", TradingClearingRegistry.class);
            // The entry must match both the trimmed account code and the id of that company, so
            // the same code registered under another company does not count.
            TradingClearingRegistry tcRegister =
                tradingClearingRegistryImdg.getFirstObjectByFieldValues(Map.of("code", validatedObject.getAccount().trim(), "companyId", context.<Company>getStoredObject(ValidationStored.STradesCompany).getId()));

            if (tcRegister == null) {
                return of(ClearingError.TradingClearingRegistryNotFound, "", validatedObject.getAccount());
            }
            // The stored status key is turned into a ServiceStatus. An entry that is Blocked,
            // Suspended or Closed is found but rejected as not active; any other status lets it be
            // stored.
            ServiceStatus status = IEnumKey.getEnumByKey(ServiceStatus.class, tcRegister.getStatus());
            if (IEnumKey.contains(status, ServiceStatus.Blocked, ServiceStatus.Suspended, ServiceStatus.Closed)) {
                return of(ClearingError.TradingClearingRegistryNotActive, validatedObject.getAccount());
            }
            context.storeObject(ValidationStored.STradesTradingClearingRegistry, tcRegister);
            return empty();

        }
    },

    ;
    public String ruleName() {
        return "STradesValidationRule." + name();
    }
}
