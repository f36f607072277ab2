/*
 * Registers Spring beans that build validators for clearing requests and records, plus one
 * user-role checker. The constructor looks up each in-memory data grid map once from the
 * ImdgProvider and keeps the handles in fields. Each factory bean returns a lambda that, per call,
 * creates a new ImdgValidationContext, sets the object to check, attaches the maps its rules read
 * under fixed names, and hands the context and an ordered list of rules to a ValidatorImpl.
 * Callers fetch a factory by bean name, apply it to one object and use the returned IValidator;
 * the session-termination factory is a Supplier and takes no input.
 */
package ru.tordenor.clearing.config;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.AccountBalance;
import ru.zennonia.classes.statics.data.account.DepoAccount;
import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.company.relation.Relation;
import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.zennonia.classes.statics.data.instrument.issue.EquitySecurity;
import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeSecurity;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.misc.STrades;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryList;
import ru.zennonia.classes.statics.data.sdf.SDf01;
import ru.zennonia.classes.statics.data.sdf.SDf06;
import ru.zennonia.classes.statics.data.sdf.SDf08;
import ru.zennonia.classes.statics.data.sdf.SDf10;
import ru.zennonia.classes.statics.data.sdf.SDf20;
import ru.zennonia.classes.statics.data.sdf.SDf21;
import ru.zennonia.classes.statics.data.sdf.SDf54;
import ru.zennonia.classes.statics.data.sdf.SDf55;
import ru.zennonia.classes.statics.data.sdf.SDf57;
import ru.zennonia.classes.statics.data.security.CurrencyPairSecurity;
import ru.zennonia.classes.statics.data.security.MoneyMarketSecurity;
import ru.zennonia.classes.statics.data.security.Security;
import ru.zennonia.classes.statics.data.statement.Statement;
import ru.zennonia.platform.dictionary.InOutDirectionDictionary;
import ru.zennonia.platform.dictionary.SectionDictionary;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.payment.PIClearingOutbondActionNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.IdentificationFundsRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistryChangeRefundDateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistryChangeStatusExtractRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistryReturnDepositRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistrySplitDepositActionRequest;
import ru.tordenor.clearing.service.validation.AnltAccLoad;
import ru.tordenor.clearing.service.validation.ClrngValidationStored;
import ru.tordenor.clearing.service.validation.CompanyByTradingCodeValidationRule;
import ru.tordenor.clearing.service.validation.ExecutionDepositValidationRule;
import ru.tordenor.clearing.service.validation.IdentificationFundsValidationRule;
import ru.tordenor.clearing.service.validation.MarketIsUValidationRule;
import ru.tordenor.clearing.service.validation.PaymentOutboundValidationRule;
import ru.tordenor.clearing.service.validation.RefundDateValidationRule;
import ru.tordenor.clearing.service.validation.RegistryStep3ValidationRule;
import ru.tordenor.clearing.service.validation.ReturnDepositValidationRule;
import ru.tordenor.clearing.service.validation.STradesValidationRule;
import ru.tordenor.clearing.service.validation.Sdf01NewValidationRule;
import ru.tordenor.clearing.service.validation.Sdf01ValidationRule;
import ru.tordenor.clearing.service.validation.Sdf06NewValidationRule;
import ru.tordenor.clearing.service.validation.Sdf08NewValidationRule;
import ru.tordenor.clearing.service.validation.Sdf10ValidationRule;
import ru.tordenor.clearing.service.validation.Sdf20ValidationRule;
import ru.tordenor.clearing.service.validation.Sdf21ValidationRule;
import ru.tordenor.clearing.service.validation.Sdf55ValidationRule;
import ru.tordenor.clearing.service.validation.Sdf57ValidationRule;
import ru.tordenor.clearing.service.validation.SecurityBySecurityCodeValidationRule;
import ru.tordenor.clearing.service.validation.SessionTerminationValidationRule;
import ru.tordenor.clearing.service.validation.SplitDepositRequestValidationRule;
import ru.tordenor.clearing.service.validation.StatusExtractValidationRule;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.validation.common.rules.DictionaryPresentRule;
import ru.tordenor.clearing.validation.common.rules.FieldRequiredRule;
import ru.tordenor.clearing.validation.common.rules.IdPresentRule;
import ru.tordenor.platform.enumeration.ClearingCategory;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.imdg.validation.LogPrefixId;
import ru.tordenor.platform.imdg.validation.rule.CurrencyCodeValidationRule;
import ru.tordenor.platform.imdg.validation.rule.PresentById;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.validation.IValidationRule;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

@Configuration
public class ValidationConfig {

	/**
	 * Map handles shared by every factory lambda below. Each one is set exactly once in the
	 * constructor and is not reassigned after that. A field that is left unassigned would stay
	 * null, and any context that adds it would then carry a null map under its name.
	 */
	Imdg<Relation> imdgRelation;
	Imdg<Company> imdgCompany;
	Imdg<Currency> imdgCurrency;
	Imdg<FixedIncomeSecurity> fixedIncomeSecurityImdg;
	Imdg<EquitySecurity> equitySecurityImdg;
	Imdg<CurrencyPairSecurity> currencyPairSecurityImdg;
	Imdg<CompanySymbols> imdgCompanySymbols;
	Imdg<Registry> imdgRegistry;
	Imdg<SDf20> imdgSdf20;
    Imdg<Account> imdgAccount;
	Imdg<DepoAccount> imdgDepoAccount;
    Imdg<AccountBalance> imdgAccountBalance;
	Imdg<Security> imdgSecurity;
	Imdg<MoneyMarketSecurity> imdgMoneyMarketSecurity;
    Imdg<TradingClearingRegistry> imdgTradingClearingRegistry;
	Imdg<TradingClearingRegistryList> imdgTradingClearingRegistryList;
	Imdg<Session> imdgSession;
	Imdg<SectionDictionary> imdgSectionDictionary;
	Imdg<Statement> imdgStatement;
	Imdg<InOutDirectionDictionary> imdgInOutDirection;
	Imdg<SDf55> sDf55Imdg;
    Imdg<SDf54> sDf54Imdg;
    Imdg<PaymentInstruction> pmtImdg;
	Imdg<ClearingMemberCategory> ctgrImdg;

    /**
     * The provider passed to the constructor, kept as a reference. The map handles above are
     * already resolved from it, so keeping this field does not trigger any further lookups.
     */
    ImdgProvider imdgProvider;
	
    public ValidationConfig(ImdgProvider imdgProvider) {
    	imdgRelation = imdgProvider.getImdg("Map_Relation", Relation.class);
    	imdgCompany = imdgProvider.getImdg("Map_Company", Company.class);
		imdgCurrency = imdgProvider.getImdg("Map_Currency", Currency.class);
		imdgCompanySymbols = imdgProvider.getImdg("Map_CompanySymbols", CompanySymbols.class);
		imdgRegistry = imdgProvider.getImdg("Map_Registry", Registry.class);
		imdgSdf20 = imdgProvider.getImdg("Map_SDf20", SDf20.class);
		imdgAccount = imdgProvider.getImdg("Map_Account", Account.class);
		imdgAccountBalance = imdgProvider.getImdg("Map_AccountBalance", AccountBalance.class);
		imdgSecurity = imdgProvider.getImdg("Map_Security", Security.class);
        imdgTradingClearingRegistry = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
		imdgTradingClearingRegistryList = imdgProvider.getImdg("Map_TradingClearingRegistryList", TradingClearingRegistryList.class);
		imdgSession = imdgProvider.getImdg("Map_Session", Session.class);
		imdgSectionDictionary = imdgProvider.getImdg("Map_SectionDictionary", SectionDictionary.class);
		imdgMoneyMarketSecurity = imdgProvider.getImdg("Map_MoneyMarketSecurity", MoneyMarketSecurity.class);
		fixedIncomeSecurityImdg = imdgProvider.getImdg("Map_FixedIncomeSecurity", FixedIncomeSecurity.class);
		equitySecurityImdg = imdgProvider.getImdg("Map_EquitySecurity", EquitySecurity.class);
		// Map_Statement is resolved and stored here, but none of the factories below attach it to
		// a context.
		imdgStatement=imdgProvider.getImdg("Map_Statement", Statement.class);
		imdgDepoAccount = imdgProvider.getImdg("Map_DepoAccount", DepoAccount.class);
		imdgInOutDirection = imdgProvider.getImdg("Map_InOutDirectionDictionary", InOutDirectionDictionary.class);
		// These two grid names begin with a lower-case "sDf". sdf55ExecutorValidation registers
		// the maps under the identical strings, so both spellings must stay the same.
		sDf55Imdg = imdgProvider.getImdg("Map_sDf55", SDf55.class);
		sDf54Imdg = imdgProvider.getImdg("Map_sDf54", SDf54.class);
		pmtImdg = imdgProvider.getImdg("Map_PaymentInstruction", PaymentInstruction.class);
		ctgrImdg = imdgProvider.getImdg("Map_ClearingMemberCategory", ClearingMemberCategory.class);
		currencyPairSecurityImdg = imdgProvider.getImdg("Map_CurrencyPairSecurity", CurrencyPairSecurity.class);
		this.imdgProvider = imdgProvider;
	}
    
	/**
	 * The factory takes two arguments instead of one: the clearing category and the deposit. The
	 * injected ImdgProvider parameter shadows the field of the same name. The lambda still uses
	 * the map fields resolved in the constructor.
	 */
	@Bean("executionDepositValidator")
	public BiFunction<ClearingCategory, ExecutionDeposit, IValidator> executionDepositValidator(ImdgProvider imdgProvider) {
		return (category, execDeposit) -> {
			ImdgValidationContext<ExecutionDeposit> context = new ImdgValidationContext<>();
			context.setValidatedObject(execDeposit);
			// Stores the category in the context under the
			// ClrngValidationStored.categoryPredefined key. This is the only factory that passes a
			// value to its rules this way instead of through the validated object. A new context
			// per call keeps categories from different calls apart.
			context.storeObject(ClrngValidationStored.categoryPredefined, category);
			context.addImdg("Map_Relation", imdgRelation);
			context.addImdg("Map_Company", imdgCompany);
			context.addImdg("Map_Account", imdgAccount);
			context.addImdg("Map_AccountBalance", imdgAccountBalance);
			context.setLogPrefix(LogPrefixId.INSTANCE);

			// Four execution-deposit rules, passed in this order: clearing allowed, account not
			// blocked, company not blocked and financial obligation security. They rely on the
			// Relation, Company, Account and AccountBalance maps attached just above.
			return new ValidatorImpl(context, ExecutionDepositValidationRule.ClearingIsAllowed,
					ExecutionDepositValidationRule.AccountIsNotBlocked, ExecutionDepositValidationRule.CompanyIsNotBlocked,
					ExecutionDepositValidationRule.FinancialObligationSecurity);
		};
	}

	/**
	 * This is one of three beans with the type Function<STrades, IValidator>. Spring cannot tell
	 * them apart by type, so an injection point has to pick one by its name, such as
	 * "sTradesValidatorFond". The three beans differ only in their security rule and in which
	 * security maps they attach.
	 */
	@Bean("sTradesValidatorFond")
	public Function<STrades, IValidator> sTradesValidator() {
		return sTrades -> {
			ImdgValidationContext<STrades> context = new ImdgValidationContext<>();
			context.setValidatedObject(sTrades);
			// The fund variant attaches Security together with all four typed security maps, which
			// is the widest set of the three STrades variants. The company and registry rules
			// below are the same in all three variants.
			context.addImdg("Map_Security", imdgSecurity);
			context.addImdg("Map_Company", imdgCompany);
			context.addImdg("Map_TradingClearingRegistry", imdgTradingClearingRegistry);
			context.addImdg("Map_FixedIncomeSecurity", fixedIncomeSecurityImdg);
			context.addImdg("Map_MoneyMarketSecurity", imdgMoneyMarketSecurity);
			context.addImdg("Map_EquitySecurity", equitySecurityImdg);
			context.addImdg("Map_CurrencyPairSecurity", currencyPairSecurityImdg);
			context.setLogPrefix(LogPrefixId.INSTANCE);

			return new ValidatorImpl(context,
					STradesValidationRule.SecurityPresentFond,
					STradesValidationRule.CompanyPresent,
					STradesValidationRule.CounterCompanyPresent,
					STradesValidationRule.TradingClearingRegistryPresent
			);
		};
	}

	/**
	 * The deposit variant attaches only the Security and MoneyMarketSecurity maps. It checks the
	 * instrument with SecurityPresentDeposit instead of SecurityPresentFond.
	 */
	@Bean("sTradesValidatorDeposit")
	public Function<STrades, IValidator> sTradesValidatorDeposit() {
		return sTrades -> {
			ImdgValidationContext<STrades> context = new ImdgValidationContext<>();
			context.setValidatedObject(sTrades);
			context.addImdg("Map_Security", imdgSecurity);
			context.addImdg("Map_MoneyMarketSecurity", imdgMoneyMarketSecurity);
			context.addImdg("Map_Company", imdgCompany);
			context.addImdg("Map_TradingClearingRegistry", imdgTradingClearingRegistry);
			context.setLogPrefix(LogPrefixId.INSTANCE);

			return new ValidatorImpl(context,
					STradesValidationRule.SecurityPresentDeposit,
					STradesValidationRule.CompanyPresent,
					STradesValidationRule.CounterCompanyPresent,
					STradesValidationRule.TradingClearingRegistryPresent
			);
		};
	}

	/**
	 * The currency variant attaches the four typed security maps but not Map_Security. It checks
	 * the instrument with SecurityPresentCurrencyPair.
	 */
	@Bean("sTradesValidatorCurrency")
	public Function<STrades, IValidator> sTradesValidatorCurrency() {
		return sTrades -> {
			ImdgValidationContext<STrades> context = new ImdgValidationContext<>();
			context.setValidatedObject(sTrades);
			context.addImdg("Map_CurrencyPairSecurity", currencyPairSecurityImdg);
			context.addImdg("Map_MoneyMarketSecurity", imdgMoneyMarketSecurity);
			context.addImdg("Map_FixedIncomeSecurity", fixedIncomeSecurityImdg);
			context.addImdg("Map_EquitySecurity", equitySecurityImdg);
			context.addImdg("Map_Company", imdgCompany);
			context.addImdg("Map_TradingClearingRegistry", imdgTradingClearingRegistry);
			context.setLogPrefix(LogPrefixId.INSTANCE);

			return new ValidatorImpl(context,
					STradesValidationRule.SecurityPresentCurrencyPair,
					STradesValidationRule.CompanyPresent,
					STradesValidationRule.CounterCompanyPresent,
					STradesValidationRule.TradingClearingRegistryPresent
			);
		};
	}
	
	
	/**
	 * The bean is named "obligationAndRequirementsAdmissionValidator" but the method is called
	 * registryValidator. Injection by name must use the annotation value, not the method name.
	 */
	@Bean("obligationAndRequirementsAdmissionValidator")
	public Function<Registry, IValidator> registryValidator() {
		return rgs -> {
			ImdgValidationContext<Registry> context = new ImdgValidationContext<>();
			context.setValidatedObject(rgs);
			context.addImdg("Map_Relation", imdgRelation);
			context.addImdg("Map_Session", imdgSession);
			context.addImdg("Map_SectionDictionary", imdgSectionDictionary);
			context.addImdg("Map_Account", imdgAccount);
			context.addImdg("Map_Company", imdgCompany);
			context.addImdg("Map_TradingClearingRegistry", imdgTradingClearingRegistry);
			context.setLogPrefix(LogPrefixId.INSTANCE);

			// Runs the RegistryStep3ValidationRule checks on clearing availability and on the
			// active state of account, company and trading-clearing registry. They use the
			// Relation, Session, SectionDictionary, Account, Company and TradingClearingRegistry
			// maps attached above.
			return new ValidatorImpl(
					context,
					RegistryStep3ValidationRule.ClearingAvailable,
					RegistryStep3ValidationRule.AccountActive,
					RegistryStep3ValidationRule.CompanyActive,
					RegistryStep3ValidationRule.TradingClearingRegistryActive
			);
		};
	}
	
    
    /**
     * Shares the type Function<SDf01, IValidator> with sdf01ValidatorNew, so callers must choose
     * between the two by name. This older variant attaches no Currency map even though one of its
     * rules is a currency-code check.
     */
    @Bean("sdf01Validator")
	public Function<SDf01, IValidator> sdf01Validator() {
		return sDf01 -> {
			ImdgValidationContext<SDf01> context = new ImdgValidationContext<>();
			context.setValidatedObject(sDf01);
			context.addImdg("Map_Account", imdgAccount);
			context.addImdg("Map_Company", imdgCompany);
			context.setLogPrefix(LogPrefixId.INSTANCE);
			
			// This list mixes SDf01-specific rules with the shared
			// MarketIsUValidationRule.instance. That shared rule is not used by any other factory
			// in this class.
			return new ValidatorImpl(context,
					Sdf01ValidationRule.CompanyPresent,
					Sdf01ValidationRule.AccountPresent,
					Sdf01ValidationRule.CurrencyCode,
					Sdf01ValidationRule.CurrentDateOnly,
					MarketIsUValidationRule.instance,
					Sdf01ValidationRule.accountType);
		};
	}
    
    /**
     * The rules check debit and credit company and account, whether account and company match, and
     * the currency code. They read the Account, Company and Currency maps.
     */
    @Bean("sdf57Validator")
	public Function<SDf57, IValidator> sdf57Validator() {
		return sDf57 -> {
			ImdgValidationContext<SDf57> context = new ImdgValidationContext<>();
			context.setValidatedObject(sDf57);
			context.addImdg("Map_Account", imdgAccount);
			context.addImdg("Map_Company", imdgCompany);
			context.addImdg("Map_Currency", imdgCurrency);
			context.setLogPrefix(LogPrefixId.INSTANCE);
			
			// The shared currency rule is built with ClearingError.CompanyDebitCheck as its error
			// code. The same call appears in sdf01ValidatorNew and sdf06ValidatorNew, and each of
			// those also attaches Map_Currency.
			return new ValidatorImpl(context,
					Sdf57ValidationRule.CompanyDebOrCredPresent,
					Sdf57ValidationRule.AccountDebOrCredPresent,
					Sdf57ValidationRule.AccountAndCompanyMatch,
					CurrencyCodeValidationRule.get(ClearingError.CompanyDebitCheck));
		};
	}
    
    /**
     * Validates SDf21 against accounts, companies, every typed security map, Registry and SDf20.
     * The SDf20 map backs the TransactionNumberForSdf20 rule at the end of the list.
     */
    @Bean("sdf21Validator")
	public Function<SDf21, IValidator> sdf21Validator() {
		return sDf21 -> {
			ImdgValidationContext<SDf21> context = new ImdgValidationContext<>();
			context.setValidatedObject(sDf21);
			context.addImdg("Map_Account", imdgAccount);
			context.addImdg("Map_Company", imdgCompany);
			context.addImdg("Map_MoneyMarketSecurity", imdgMoneyMarketSecurity);
			context.addImdg("Map_FixedIncomeSecurity", fixedIncomeSecurityImdg);
			context.addImdg("Map_EquitySecurity", equitySecurityImdg);
			context.addImdg("Map_CurrencyPairSecurity", currencyPairSecurityImdg);
			context.addImdg("Map_Registry", imdgRegistry);
			context.addImdg("Map_SDf20", imdgSdf20);
			context.setLogPrefix(LogPrefixId.INSTANCE);
			
			// The generic company and security rules get the field to check through a method
			// reference. Here they are given the depo code and the security code of the SDf21.
			// sdf10Validator reuses the same generic rules with SDf10 getters.
			return new ValidatorImpl(context,
					CompanyByTradingCodeValidationRule.instance(SDf21::getDepoCodeCl),
					Sdf21ValidationRule.AccountPresent,
					SecurityBySecurityCodeValidationRule.instance(SDf21::getSecurityCode),
					Sdf21ValidationRule.TransactionNumberProcessed,
					Sdf21ValidationRule.TransactionNumberForSdf20);
		};
	}
    
    /**
     * This is the second SDf01 validator. Unlike sdf01Validator, it attaches Map_Currency and uses
     * the shared currency rule. It also ends with a check that the date is the current date.
     */
    @Bean("sdf01ValidatorNew")
    public Function<SDf01,IValidator> sdf01ValidatorNew(){
        return sDf01 -> {
            ImdgValidationContext<SDf01> context = new ImdgValidationContext<>();
            context.setValidatedObject(sDf01);
            context.addImdg("Map_Account",imdgAccount);
            context.addImdg("Map_Company",imdgCompany);
            context.addImdg("Map_Currency",imdgCurrency);
            context.setLogPrefix(LogPrefixId.INSTANCE);


            return new ValidatorImpl(context,
                    Sdf01NewValidationRule.CompanyPresent,
                    Sdf01NewValidationRule.AccountType,
                    Sdf01NewValidationRule.AccountPresent,
                    CurrencyCodeValidationRule.get(ClearingError.CompanyDebitCheck),
                    Sdf01NewValidationRule.DatIsCurrentDt
            );
        };
    }
    
    /**
     * Checks only that the account is present and that the instrument is present. For the
     * instrument it attaches just the Equity and FixedIncome security maps.
     */
    @Bean("sdf08ValidatorNew")
	public Function<SDf08, IValidator> sdf08ValidatorNew() {
		return sDf08 -> {
			ImdgValidationContext<SDf08> context = new ImdgValidationContext<>();
			context.setValidatedObject(sDf08);
			context.addImdg("Map_Account", imdgAccount);
			context.addImdg("Map_Company", imdgCompany);
			context.addImdg("Map_EquitySecurity", equitySecurityImdg);
			context.addImdg("Map_FixedIncomeSecurity", fixedIncomeSecurityImdg);
			context.setLogPrefix(LogPrefixId.INSTANCE);
			
			return new ValidatorImpl(context,
					Sdf08NewValidationRule.AccountPresent,
					Sdf08NewValidationRule.InstrumentPresent);
		};
	}
    
    
    /**
     * This factory attaches the largest set of maps, eight in total, including CompanySymbols,
     * Session, Registry, both trading-clearing registry maps and Currency.
     */
    @Bean("sdf06ValidatorNew")
    public Function<SDf06, IValidator> sdf06ValidatorNew() {
        return sDf06 -> {
            ImdgValidationContext<SDf06> context = new ImdgValidationContext<>();
            context.setValidatedObject(sDf06);
            context.addImdg("Map_Account", imdgAccount);
            context.addImdg("Map_CompanySymbols", imdgCompanySymbols);
            context.addImdg("Map_Company", imdgCompany);
            context.addImdg("Map_Registry", imdgRegistry);
            context.addImdg("Map_Session", imdgSession);
            context.addImdg("Map_TradingClearingRegistry",imdgTradingClearingRegistry);
            context.addImdg("Map_TradingClearingRegistryList",imdgTradingClearingRegistryList);
            context.addImdg("Map_Currency",imdgCurrency);
            context.setLogPrefix(LogPrefixId.INSTANCE);

            // The rule order is fields, company symbol and company, account, company and account
            // match, session, balance, trading-clearing registry, and last the currency code.
            return new ValidatorImpl(context,
                    Sdf06NewValidationRule.Fields,
                    Sdf06NewValidationRule.CompanySymbolAndCompanyPresent,
                    Sdf06NewValidationRule.AccountPresent,
                    Sdf06NewValidationRule.CompanyAndAccountMatch,
                    Sdf06NewValidationRule.Session,
                    Sdf06NewValidationRule.Balance,
                    Sdf06NewValidationRule.TcrPresent,
                    CurrencyCodeValidationRule.get(ClearingError.CompanyDebitCheck)
            );
        };
    }

    /**
     * Reuses Sdf06NewValidationRule.Session, so it attaches Session and Registry just as
     * sdf06ValidatorNew does, alongside its own depo-account, status, registry and balance rules.
     */
    @Bean("sdf10Validator")
    public Function<SDf10, IValidator> sdf10Validator(){
        return sDf10 -> {
            ImdgValidationContext<SDf10> context = new ImdgValidationContext<>();
            context.setValidatedObject(sDf10);
            context.addImdg("Map_Account", imdgAccount);
            context.addImdg("Map_DepoAccount", imdgDepoAccount);
            context.addImdg("Map_TradingClearingRegistry", imdgTradingClearingRegistry);
            context.addImdg("Map_FixedIncomeSecurity", fixedIncomeSecurityImdg);
            context.addImdg("Map_MoneyMarketSecurity", imdgMoneyMarketSecurity);
            context.addImdg("Map_EquitySecurity", equitySecurityImdg);
            context.addImdg("Map_CurrencyPairSecurity", currencyPairSecurityImdg);
            context.addImdg("Map_CompanySymbols", imdgCompanySymbols);
            context.addImdg("Map_Company", imdgCompany);
            context.addImdg("Map_Registry", imdgRegistry);
            context.addImdg("Map_Session", imdgSession);
            context.setLogPrefix(LogPrefixId.INSTANCE);
            // The company and security checks come from the shared rules, fed with
            // SDf10::getDepoCode and SDf10::getSecurityCode.
            return new ValidatorImpl(context,
                    Sdf10ValidationRule.DepoAccountPresent,
                    CompanyByTradingCodeValidationRule.instance(SDf10::getDepoCode),
                    Sdf10ValidationRule.CompanyStatus,
                    Sdf06NewValidationRule.Session,
                    Sdf10ValidationRule.TcrPresent,
                    SecurityBySecurityCodeValidationRule.instance(SDf10::getSecurityCode),
                    Sdf10ValidationRule.Balance);
        };
    }

    /**
     * Attaches the Registry and ClearingMemberCategory maps for the category and balance checks on
     * a return request.
     */
    @Bean("returnDepositValidator")
	public Function<RegistryReturnDepositRequest, IValidator> returnDepositValidator() {
		return returnDepositRequest -> {
			ImdgValidationContext<RegistryReturnDepositRequest> context = new ImdgValidationContext<>();
			context.setValidatedObject(returnDepositRequest);
			context.addImdg("Map_Registry",imdgRegistry);
			context.addImdg("Map_ClearingMemberCategory",ctgrImdg);
			context.setLogPrefix(LogPrefixId.INSTANCE);
			// PresentById receives the map name "Map_Registry" as a string. It must be identical
			// to the key passed to addImdg above. Otherwise the rule would name a map that this
			// context never received.
			return new ValidatorImpl(context,
					new PresentById("Map_Registry", ClearingError.RecordNotFound, true),
					ReturnDepositValidationRule.RgsWronCodeCheck,
					ReturnDepositValidationRule.CategoryCheck,
					ReturnDepositValidationRule.BalanceCheck,
					ReturnDepositValidationRule.Dm_Check);
		};
	}

    @Bean("refundDateValidator")
    public Function<RegistryChangeRefundDateRequest, IValidator> refundDateValidator() {
        return refundDateRequest -> {
            ImdgValidationContext<RegistryChangeRefundDateRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(refundDateRequest);
            context.addImdg("Map_Registry",imdgRegistry);
            // Replaces LogPrefixId.INSTANCE with a lambda that receives the validated request. For
            // a groupId of 42 it yields "groupId=42 refundDate=" followed by the refund date as
            // text. %d only accepts an integral value or null (printed as "null"); any other type
            // throws IllegalFormatConversionException when the prefix is built.
            context.setLogPrefix(r -> "groupId=%d refundDate=%s".formatted(r.getGroupId(), r.getRefundDate()));
            return new ValidatorImpl(context,
                    RefundDateValidationRule.Fields,
                    RefundDateValidationRule.RegistriesPresent
            );
        };
    }

    @Bean("statusExtractValidator")
	public Function<RegistryChangeStatusExtractRequest, IValidator> statusExtractValidator() {
		return statusExtractRequest -> {
			ImdgValidationContext<RegistryChangeStatusExtractRequest> context = new ImdgValidationContext<>();
			context.setValidatedObject(statusExtractRequest);
			context.addImdg("Map_Registry",imdgRegistry);
			context.setLogPrefix(LogPrefixId.INSTANCE);
			// A plain field check is placed before the Registry lookup. The remaining checks cover
			// the registry code, the contract, and the status of both the request and the
			// registry.
			return new ValidatorImpl(context,
					StatusExtractValidationRule.Fields,
					new PresentById("Map_Registry", ClearingError.RecordNotFound,true),
            		StatusExtractValidationRule.RegistryCodeCheck,
            		StatusExtractValidationRule.ContractCheck,
            		StatusExtractValidationRule.RequestStatusValid,
            		StatusExtractValidationRule.RegistryStatusValid);
		};
	}

    @Bean("identificationFundsValidator")
	public Function<IdentificationFundsRequest, IValidator> identificationFundsValidator() {
		return identificationFundsRequest -> {
			ImdgValidationContext<IdentificationFundsRequest> context = new ImdgValidationContext<>();
			context.setValidatedObject(identificationFundsRequest);
			context.addImdg("Map_Registry",imdgRegistry);
	        context.addImdg("Map_TradingClearingRegistry",imdgTradingClearingRegistry);
	        context.addImdg("Map_TradingClearingRegistryList",imdgTradingClearingRegistryList);
	        context.addImdg("Map_Account",imdgAccount);
			context.addImdg("Map_Company",imdgCompany);
			context.setLogPrefix(LogPrefixId.INSTANCE);
			// The rules check fields, look up the registry, and then check the registry code,
			// balance, trading-clearing registry and assets. The list ends with AnltAccLoad, which
			// is built with ClearingError.GeneralError as its error code.
			return new ValidatorImpl(context,
					IdentificationFundsValidationRule.Fields,
					new PresentById("Map_Registry", ClearingError.RecordNotFound, true),
					IdentificationFundsValidationRule.RegistryCodeCheck,
					IdentificationFundsValidationRule.BalanceCheck,
					IdentificationFundsValidationRule.TcrCheck,
					IdentificationFundsValidationRule.AssetsCheck,
					new AnltAccLoad(ClearingError.GeneralError));
		};
	}

    /**
     * Валидация запроса на дробление депозита
     */
	@Bean("splitDepositValidator")
    public Function<RegistrySplitDepositActionRequest, IValidator> splitDepositValidator() {
        // The lambda parameter is named refundDateRequest, but it holds a
        // RegistrySplitDepositActionRequest.
        return refundDateRequest -> {
            ImdgValidationContext<RegistrySplitDepositActionRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(refundDateRequest);
            context.addImdg("Map_Registry",imdgRegistry);
            context.addImdg("Map_InOutDirectionDictionary",imdgInOutDirection);
            // Builds a prefix from the contract and the refund date. Both values use %s, so a null
            // value prints as "null" and does not throw.
            context.setLogPrefix(r -> "contract=%s refundDate=%s"
				.formatted(r.getContract(), r.getRefundDate()));
            // The generic rules take a field label, a getter and error codes. An empty contract or
            // refundDate is reported as RequiredFieldEmpty. For direction, DictionaryPresentRule
            // is also given the dictionary map name and class, and it reports DictionaryNotFound
            // as its second error code.
            return new ValidatorImpl(context,
                    FieldRequiredRule.instance("contract", RegistrySplitDepositActionRequest::getContract,
                            ClearingError.RequiredFieldEmpty),
                    FieldRequiredRule.instance("refundDate", RegistrySplitDepositActionRequest::getRefundDate,
                            ClearingError.RequiredFieldEmpty),
                    DictionaryPresentRule.instance("direction", RegistrySplitDepositActionRequest::getDirection,
                            "Map_InOutDirectionDictionary", InOutDirectionDictionary.class,
                            ClearingError.RequiredFieldEmpty, ClearingError.DictionaryNotFound, false),
                    SplitDepositRequestValidationRule.PositiveAmount,
                    SplitDepositRequestValidationRule.CrossvalidateByRegistry,
                    SplitDepositRequestValidationRule.LoadContractIndexes
            );
        };
    }

	/**
	 * The bean has no explicit name, so Spring names it after the method, piOutboundValidation.
	 * setLogPrefix is not called on this context, unlike most others.
	 */
	@Bean
	public Function<PIClearingOutbondActionNewRequest, IValidator> piOutboundValidation() {
		return pmtOut -> {
			ImdgValidationContext<PIClearingOutbondActionNewRequest> ctx = new ImdgValidationContext<>();
			ctx.setValidatedObject(pmtOut);
			ctx.addImdg("Map_Company", imdgCompany);
			ctx.addImdg("Map_Account", imdgAccount);
			ctx.addImdg("Map_TradingClearingRegistry",imdgTradingClearingRegistry);
			ctx.addImdg("Map_TradingClearingRegistryList",imdgTradingClearingRegistryList);
			
			// The same IdPresentRule checks both senderId and addresseeId against Map_Company. A
			// missing value gives RequiredFieldEmpty, and a value that is present but not a
			// Company key gives WrongField. AddresseePresent comes later in the list.
			return new ValidatorImpl(ctx,
					PaymentOutboundValidationRule.RequiredFields,
					IdPresentRule.instance("senderId", PIClearingOutbondActionNewRequest::getSenderId,
							"Map_Company", Company.class, ClearingError.RequiredFieldEmpty, ClearingError.WrongField),
					IdPresentRule.instance("addresseeId", PIClearingOutbondActionNewRequest::getAddresseeId,
							"Map_Company", Company.class, ClearingError.RequiredFieldEmpty, ClearingError.WrongField),
					PaymentOutboundValidationRule.CreditLegAccount,
					PaymentOutboundValidationRule.DebitLegAccount,
					PaymentOutboundValidationRule.AddresseePresent,
					PaymentOutboundValidationRule.TcrPresent
			);
		};
	}

	/**
	 * Registered under the method name sdf20Validator. It attaches Company, Account, Registry, the
	 * trading-clearing registry and all four typed security maps, and calls no setLogPrefix.
	 */
	@Bean
	public Function<SDf20, IValidator> sdf20Validator() {
		return sdf20 -> {
			ImdgValidationContext<SDf20> ctx = new ImdgValidationContext<>();
			ctx.setValidatedObject(sdf20);
			ctx.addImdg("Map_Company", imdgCompany);
			ctx.addImdg("Map_Account", imdgAccount);
			ctx.addImdg("Map_TradingClearingRegistry",imdgTradingClearingRegistry);
			ctx.addImdg("Map_Registry", imdgRegistry);
			ctx.addImdg("Map_FixedIncomeSecurity", fixedIncomeSecurityImdg);
			ctx.addImdg("Map_MoneyMarketSecurity", imdgMoneyMarketSecurity);
			ctx.addImdg("Map_EquitySecurity", equitySecurityImdg);
			ctx.addImdg("Map_CurrencyPairSecurity", currencyPairSecurityImdg);
			
			return new ValidatorImpl(ctx, 
					Sdf20ValidationRule.Fields,
					Sdf20ValidationRule.AccountPresent,
					Sdf20ValidationRule.CompanyPresent,
					Sdf20ValidationRule.SecurityPresent,
					Sdf20ValidationRule.TCRPresent,
					Sdf20ValidationRule.DS_TPresent,
					Sdf20ValidationRule.AssetsPresent);
		};
	}

	/**
	 * Validates a StatementRequest. The rules check the generation id and the presence of SDf54,
	 * payment instruction, trading-clearing registry and assets. They read the SDf55, SDf54,
	 * PaymentInstruction, Registry, Account and TradingClearingRegistry maps.
	 */
	@Bean
	public Function<StatementRequest, IValidator> sdf55ExecutorValidation() {
		return req -> {
			ImdgValidationContext<StatementRequest> ctx = new ImdgValidationContext<>();
			ctx.setValidatedObject(req);
			ctx.addImdg("Map_Registry", imdgRegistry);
			ctx.addImdg("Map_Account", imdgAccount);
			ctx.addImdg("Map_sDf55", sDf55Imdg);
			ctx.addImdg("Map_sDf54", sDf54Imdg);
			ctx.addImdg("Map_PaymentInstruction", pmtImdg);
			ctx.addImdg("Map_TradingClearingRegistry",imdgTradingClearingRegistry);
			
			return new ValidatorImpl(ctx, 
					Sdf55ValidationRule.Fields, 
					Sdf55ValidationRule.GenerationIdFound, 
					Sdf55ValidationRule.Sdf54Present, 
					Sdf55ValidationRule.PaymentInstructionPresent,
					Sdf55ValidationRule.TcrPresent,
					Sdf55ValidationRule.AssetsPresent
			);
		};
	}

	/**
	 * The only factory that takes no argument. setValidatedObject is never called, so the context
	 * carries only the log prefix and the Session map for the presence and status checks.
	 */
	@Bean("terminateSessionValidator")
    public Supplier<IValidator> terminateSessionValidator() {
		return () -> {
			ImdgValidationContext<Session> ctx = new ImdgValidationContext<>();
			ctx.setLogPrefix(LogPrefixId.INSTANCE);
			ctx.addImdg("Map_Session", imdgSession);
			return new ValidatorImpl(ctx, 
					SessionTerminationValidationRule.SessionPresent, 
					SessionTerminationValidationRule.StatusCheck);
		};
    }

	/**
	 * Builds the role checker from the injected provider and message resolver. A denied check is
	 * reported with ClearingError.UserVerifyDenial.
	 */
	@Bean("userRoleVerification")
	public UserRoleVerification userRoleVerification(ImdgProvider imdgProvider, IMessageResolver msgs) {
    	return new UserRoleVerification(imdgProvider, msgs, ClearingError.UserVerifyDenial);
	}
}
