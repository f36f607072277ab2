/*
 * Validation rules for a funds identification request, one enum constant per check. They share the
 * Registry stored under Stored.PresentById before they run. Fields checks the request itself.
 * RegistryCodeCheck and BalanceCheck test the registry's code and its remaining balance. TcrCheck
 * resolves the trading clearing registry, its Info account and its company, and stores them
 * together. AssetsCheck needs that stored result to find the money asset and stores what it finds.
 * AnltLoad only confirms that an analytic account exists.
 */
package ru.tordenor.clearing.service.validation;

import java.math.BigDecimal;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryList;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.IdentificationFundsRequest;
import ru.tordenor.clearing.service.AnltSearcher;
import ru.tordenor.clearing.service.TcrSearcher;
import ru.tordenor.clearing.service.registry.AssetTBFProcessing;
import ru.tordenor.clearing.service.registry.RegistryManager;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.imdg.validation.Stored;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.number.BigDecimalUtil;
import ru.tordenor.platform.utils.validation.IValidationRule;

public enum IdentificationFundsValidationRule implements IValidationRule<ImdgValidationContext<IdentificationFundsRequest>>
{
    /**
     * Проверяем, что все поля в порядке
     */
    Fields
            {
                @Override
                public Optional<EnumMessage> validate(ImdgValidationContext<IdentificationFundsRequest> context)
                {
                    var validatedObject = context.getValidatedObject();
                    // Checks stop at the first problem and name the field. A balance of 0.01
                    // passes, while zero, a negative value or null fails with "balance".
                    if (validatedObject.getId() == null)
                        return of(ClearingError.WrongField, "id");
                    if (validatedObject.getTradingClearingRegistryId() == null)
                        return of(ClearingError.WrongField, "tradingClearingRegistryId");
                    if (validatedObject.getBalance() == null || validatedObject.getBalance().compareTo(BigDecimal.ZERO) <= 0)
                        return of(ClearingError.WrongField, "balance");
                    return empty();
                }
            },
    /**
     * Это Сальдо Идентификации
     */
    RegistryCodeCheck
            {
                @Override
                public Optional<EnumMessage> validate(ImdgValidationContext<IdentificationFundsRequest> context)
                {
                    var rgs = context.<Registry>getStoredObject(Stored.PresentById);
                    // The registry must carry the DMAU code; otherwise the error text joins its
                    // code and id in the form "code.id=number".
                    if (!RegistryManager.equalsByCode(RegistryTradingParams.DMAU, rgs))
                        return of(ClearingError.RgsWrongCode, "%s.id=%d".formatted(rgs.getRegistryCode(), rgs.getId()));
                    return empty();
                }
            },
    /**
     * Проверяем, что сумма Идентификации была меньше или равна платежа + сумма ранее идентифицированных средств.
     */
    BalanceCheck
            {
                @Override
                public Optional<EnumMessage> validate(ImdgValidationContext<IdentificationFundsRequest> context)
                {
                    var validatedObject = context.getValidatedObject();
                    var rgs = context.<Registry>getStoredObject(Stored.PresentById);
                    // A registry balance at or below zero fails whatever amount is requested.
                    if (BigDecimalUtil.safeBD(rgs.getBalance()).compareTo(BigDecimal.ZERO) <= 0) // если идентифицировано больше платежа
                        return of(ClearingError.BalanceInsufficient);
                    // Example: a registry balance of 100 with a request of 30 leaves 70 and
                    // passes. A request of 100 leaves 0 and still passes. A request of 120 leaves
                    // -20 and fails.
                    if (BigDecimalUtil.safeBD(rgs.getBalance()).subtract(BigDecimalUtil.safeBD(validatedObject.getBalance())).compareTo(BigDecimal.ZERO) < 0) // если идентифицировано больше платежа
                        return of(ClearingError.BalanceInsufficient);
                    return empty();
                }
            },
    /**
     * Находим валютный Анл Счет по TCR
     */
    TcrCheck
            {
                @Override
                public Optional<EnumMessage> validate(ImdgValidationContext<IdentificationFundsRequest> context)
                {
                    var rgs = context.<Registry>getStoredObject(Stored.PresentById);
                    var validatedObject = context.getValidatedObject();
                    var tcrImdg = context.obtainMap("Map_TradingClearingRegistry", TradingClearingRegistry.class);
                    var tcrListImdg = context.obtainMap("Map_TradingClearingRegistryList", TradingClearingRegistryList.class);
                    var accImdg = context.obtainMap("Map_Account", Account.class);
                    var cmpImdg = context.obtainMap("Map_Company", Company.class);

                    // находим TCR
                    var tcr = tcrImdg.getSingleObjectByID(validatedObject.getTradingClearingRegistryId());
                    if (tcr == null) return of(ClearingError.TCRegistryNotFound, validatedObject.getTradingClearingRegistryId());
                    // Only Active or Reopened registries may be identified against, and the error
                    // reports the registry code.
                    if (!ServiceStatus.Active.equalsByKey(tcr.getStatus()) && !ServiceStatus.Reopened.equalsByKey(tcr.getStatus()))
                        return of(ClearingError.TradingClearingRegistryNotActive, tcr.getCode());
                    // A registry with no money account id fails here with the text "null", before
                    // any account search.
                    if (tcr.getMoneyAccountId() == null) return of(ClearingError.AccountNotFoundB, "null");

                    // находим ТокенСчет
                    var tcrSearcher = new TcrSearcher(tcrImdg, tcrListImdg, cmpImdg, accImdg);
                    // The search uses the registry id and the registry's security symbol as
                    // currency, and an empty result names both in the error text.
                    var accF = tcrSearcher.searchByTcr(tcr.getId(), rgs.getSecuritySymbol());
                    if (accF.isEmpty()) return of(ClearingError.AccountNotFoundB, "<by TCR.id=%d for currency %s>".formatted(tcr.getId(), rgs.getSecuritySymbol()));

                    var acc = accF.get();
                    // The account found must be of Info type; the error carries its actual type
                    // key.
                    if (!AccountType.Info.equalsByKey(acc.getAccountType()))
                        return of(ClearingError.AccountWrongType, acc.getAccountType());

                    // находим компанию TCR
                    var company = cmpImdg.getSingleObjectByID(tcr.getCompanyId());
                    if (company == null) return of(ClearingError.CompanyNotFoundB, tcr.getCompanyId());

                    // Account, company and registry are bundled for AssetsCheck, which reads them
                    // back from the context.
                    var res = new AnltSearcher.AnltSearch(acc, company, tcr);

                    context.storeObject(ValidationStored.IdentificationFundsTcrSearch, res);
                    return empty();
                }
            },
    /**
     * Находим актив
     */
    AssetsCheck
            {
                @Override
                public Optional<EnumMessage> validate(ImdgValidationContext<IdentificationFundsRequest> context)
                {
                    var tcrSearch = context.<AnltSearcher.AnltSearch>getStoredObject(ValidationStored.IdentificationFundsTcrSearch);
                    // This check depends on TcrCheck having stored its result; without that result
                    // it fails as RecordNotFound.
                    if (tcrSearch == null) return of(ClearingError.RecordNotFound, "AM*T");

                    var rgsImdg = context.obtainMap("Map_Registry", Registry.class);
                    var accImdg = context.obtainMap("Map_Account", Account.class);

                    var assets = new AssetTBFProcessing(rgsImdg, accImdg);
                    // Searches by the company id and account id from TcrCheck's result; the result
                    // is stored under IdentificationFundsAssetTrio only when something is found.
                    var assetTrio = assets.searchMoneyByAccAndCompany(tcrSearch.getCompany().getId(), tcrSearch.getAccount().getId());
                    if (assetTrio.isEmpty()) return of(ClearingError.RecordNotFound, "AM*T");

                    context.storeObject(ValidationStored.IdentificationFundsAssetTrio, assetTrio.get());

                    return empty();
                }
            },
    /**
     * Находим Анл Счет
     */
    AnltLoad
            {
                @Override
                public Optional<EnumMessage> validate(ImdgValidationContext<IdentificationFundsRequest> context)
                {
                    var accImdg = context.obtainMap("Map_Account", Account.class);
                    var pb = accImdg.predicateBuilder();
                    // Looks for the analytic account of company id 1. Only its presence is
                    // checked, and nothing is stored for later rules.
                    var prdct = pb.and(pb.equals("companyId", 1L), pb.equals("accountType", AccountType.Anlt.getKey()));
                    var anltAcc = accImdg.getSingleObjectByPredicate(prdct);

                    if (anltAcc == null)
                    {
                        return of(ClearingError.GeneralError);
                    }

                    return empty();
                }
            };

    private static final Logger log = LoggerFactory.getLogger(IdentificationFundsValidationRule.class);

    @Override
    public String ruleName()
    {
        // Prefixes the constant's name with the enum label for reporting, such as
        // "IdentificationFundsValidationRule.BalanceCheck".
        return "IdentificationFundsValidationRule." + name();
    }

}
