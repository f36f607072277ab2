/*
 * Provides shared validation beans: a name-to-map table of in-memory maps taken from ImdgProvider,
 * and a ValidationHelper built on the message resolver. The request validators pick the maps they
 * need from this table by name, so the names here must match the ones they register and later
 * obtain.
 */
package ru.tordenor.clearing.account.config.validation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.AccountSymbols;
import ru.zennonia.classes.statics.data.account.BankAccount;
import ru.zennonia.classes.statics.data.account.ClearingAccount;
import ru.zennonia.classes.statics.data.account.ClientCode;
import ru.zennonia.classes.statics.data.account.DepoAccount;
import ru.zennonia.classes.statics.data.account.InformationAccount;
import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryList;
import ru.zennonia.platform.dictionary.AccountTypeDictionary;
import ru.zennonia.platform.dictionary.ClearingAccountTypeDictionary;
import ru.zennonia.platform.dictionary.CurrencyCodeDictionary;
import ru.zennonia.platform.dictionary.ServiceStatusDictionary;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

@Configuration
public class ValidationConfig {

    /**
     * Built once at context startup. A validator asking for a name not put here gets null from
     * HashMap.get, so each name used by the validators, such as "Map_DepoAccount", must be listed
     * below.
     */
    @Bean("imdgForValidation")
    public Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation(ImdgProvider imdgProvider) {
        Map<String, Imdg<? extends TordenorObjectBase>> imdg = new HashMap<>();
        // The provider receives both the map name and the element class, which fixes the type of
        // each Imdg stored under that name.
        BiConsumer<String, Class<? extends TordenorObjectBase>> addImdg = (s, aClass) -> imdg.put(s, imdgProvider.getImdg(s, aClass));
        addImdg.accept("Map_Company", Company.class);
        addImdg.accept("Map_CompanySymbols", CompanySymbols.class);
        addImdg.accept("Map_ClearingMemberCategory", ClearingMemberCategory.class);
        addImdg.accept("Map_ClearingAccountTypeDictionary", ClearingAccountTypeDictionary.class);
        addImdg.accept("Map_Account", Account.class);
        addImdg.accept("Map_InformationAccount", InformationAccount.class);
        addImdg.accept("Map_AccountTypeDictionary", AccountTypeDictionary.class);
        addImdg.accept("Map_BankAccount", BankAccount.class);
        addImdg.accept("Map_CurrencyCodeDictionary", CurrencyCodeDictionary.class);
        addImdg.accept("Map_ClearingAccount", ClearingAccount.class);
        addImdg.accept("Map_DepoAccount", DepoAccount.class);
        addImdg.accept("Map_ServiceStatusDictionary", ServiceStatusDictionary.class);
        addImdg.accept("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        addImdg.accept("Map_AccountSymbols", AccountSymbols.class);
        addImdg.accept("Map_TradingClearingRegistryList", TradingClearingRegistryList.class);
        addImdg.accept("Map_Currency", Currency.class);
        addImdg.accept("Map_ClientCode", ClientCode.class);
        return imdg;
    }

    /**
     * Wraps the injected IMessageResolver for use by the validators.
     */
    @Bean("validationHelper")
    public ValidationHelper validationHelper(IMessageResolver messageResolver) {
        return new ValidationHelper(messageResolver);
    }

}
