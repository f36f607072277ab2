/*
 * Builds validators for create, update and delete requests on money market, equity, fixed income
 * and currency pair securities, and for create and update requests on currencies and coupon
 * periods. The constructor fetches fourteen named maps from the injected ImdgProvider once and
 * keeps them in final fields. Each public method returns a Function that, on every call, makes a
 * new ImdgValidationContext, stores the request in it, registers some of the shared maps under
 * string names, and returns a ValidatorImpl built from that context and a fixed, ordered list of
 * rules. Many rules receive a map name as an argument, and that name must equal the one used in
 * addImdg. The shared maps are the only state the functions have in common.
 */
package ru.tordenor.clearing.securities.validation;

import java.util.function.Function;

import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.instrument.issue.EquitySecurity;
import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeSecurity;
import ru.zennonia.classes.statics.data.security.CurrencyPairSecurity;
import ru.zennonia.classes.statics.data.security.MoneyMarketSecurity;
import ru.zennonia.platform.dictionary.CurrencyPairDictionary;
import ru.zennonia.platform.dictionary.InstrumentTypeDictionary;
import ru.zennonia.platform.dictionary.WorkflowStatusDictionary;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.CouponPeriodNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.CouponPeriodUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.CurrencyNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.CurrencyUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.EquitySecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.EquitySecurityUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeSecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeSecurityUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.MoneyMarketSecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.MoneyMarketSecurityUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.security.CurrencyPairSecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.security.CurrencyPairSecurityUpdateRequest;
import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.tordenor.clearing.securities.validation.rule.CouponPeriodNewValidationRule;
import ru.tordenor.clearing.securities.validation.rule.CouponPeriodUpdateValidationRule;
import ru.tordenor.clearing.securities.validation.rule.CurrencyNewValidationRule;
import ru.tordenor.clearing.securities.validation.rule.CurrencyUpdateValidationRule;
import ru.tordenor.clearing.securities.validation.rule.EquityNewValidationRule;
import ru.tordenor.clearing.securities.validation.rule.FixedIncomeNewValidationRule;
import ru.tordenor.clearing.securities.validation.rule.HaveValidCodeByDictionary;
import ru.tordenor.clearing.securities.validation.rule.HaveValidCompanyId;
import ru.tordenor.clearing.securities.validation.rule.IsValidInstrumentTypeById;
import ru.tordenor.clearing.securities.validation.rule.IsValidInstrumentTypeFromRequest;
import ru.tordenor.clearing.securities.validation.rule.MmsNewValidationRule;
import ru.tordenor.clearing.securities.validation.rule.NotPresentBySecuritySymbol;
import ru.tordenor.clearing.securities.validation.rule.WorkflowStatusActv;
import ru.tordenor.clearing.validation.common.rules.DictionaryPresentRule;
import ru.tordenor.clearing.validation.common.rules.EndDtAfterStartDtRule;
import ru.tordenor.clearing.validation.common.rules.FieldNotBlankRequiredRule;
import ru.tordenor.clearing.validation.common.rules.FieldRequiredRule;
import ru.tordenor.clearing.validation.common.rules.IdPresentRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.classes.base.interfaces.WithInstrumentType;
import ru.tordenor.platform.enumeration.InstrumentType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.imdg.validation.rule.PresentById;
import ru.tordenor.platform.utils.validation.IValidationRule;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

/**
 * Provider for validators
 */
@Component
public class ValidationProvider {

    /**
     * MoneyMarketSecurity Imdg Map
     */
    private final Imdg<TordenorObjectBase> mmsMap;

    /**
     * Equity Imdg Map
     */
    private final Imdg<TordenorObjectBase> equityMap;

    /**
     * Fixed income Imdg Map
     */
    private final Imdg<TordenorObjectBase> fixedIncomeMap;

    /**
     * Instrument type dictionary Imdg Map
     */
    private final Imdg<TordenorObjectBase> instrumentTypeDictionaryImdg;

    /**
     * Workflow status dictionary Imdg Map
     */
    private final Imdg<TordenorObjectBase> workflowStatusDictionaryImdg;

    /**
     * Term type dictionary Imdg Map
     */
    private final Imdg<TordenorObjectBase> termTypeDictionaryImdg;

    /**
     * Currency code dictionary Imdg Map
     */
    private final Imdg<TordenorObjectBase> currencyCodeDictionaryImdg;

    /**
     * Currency pair dictionary Imdg Map
     */
    private final Imdg<TordenorObjectBase> currencyPairDictionaryImdg;

    /**
     * Share type dictionary Imdg Map
     */
    private final Imdg<TordenorObjectBase> shareTypeDictionaryImdg;

    /**
     * Bond type dictionary Imdg Map
     */
    private final Imdg<TordenorObjectBase> bondTypeDictionaryImdg;

    /**
     * Company Imdg Map
     */
    private final Imdg<TordenorObjectBase> companyImdg;

    /**
     * Currency Imdg Map
     */
    private final Imdg<TordenorObjectBase> currencyImdg;

    /**
     * Coupon period Imdg Map
     */
    private final Imdg<TordenorObjectBase> couponPeriodImdg;

    /**
     * Currency Pair security Imdg Map
     */
    private final Imdg<CurrencyPairSecurity> currencyPairSecurityMap;

    /**
     * {@link ValidationProvider} constructor
     */
    public ValidationProvider(ImdgProvider imdgProvider) {
        // Each map is fetched here exactly once, and every validator function below closes over
        // these same handles. The functions therefore share the maps but keep nothing from one
        // request to the next. The string passed to getImdg is repeated in each addImdg call and
        // in the rule arguments. Renaming a map means changing the string in all three places, or
        // a rule would be given a name that nothing is registered under.
        mmsMap = imdgProvider.getImdg("Map_MoneyMarketSecurity", TordenorObjectBase.class);
        // The equity map is registered in the equity create, update and delete validators and
        // nowhere else.
        equityMap = imdgProvider.getImdg("Map_EquitySecurity", TordenorObjectBase.class);
        // The fixed income map is registered in the fixed income create, update and delete
        // validators and nowhere else.
        fixedIncomeMap = imdgProvider.getImdg("Map_FixedIncomeSecurity", TordenorObjectBase.class);

        // The dictionary maps back the code checks. Each HaveValidCodeByDictionary or
        // DictionaryPresentRule below receives one of these names together with the getter for the
        // request field it checks.
        instrumentTypeDictionaryImdg = imdgProvider.getImdg("Map_InstrumentTypeDictionary", TordenorObjectBase.class);
        // Workflow status is checked by every create and update validator for securities. The
        // currency and coupon period validators do not register it.
        workflowStatusDictionaryImdg = imdgProvider.getImdg("Map_WorkflowStatusDictionary", TordenorObjectBase.class);
        // Term type is registered only by the two money market validators, where it backs the
        // termType check.
        termTypeDictionaryImdg = imdgProvider.getImdg("Map_TermTypeDictionary", TordenorObjectBase.class);
        // The currency code dictionary backs the nominalCurrency checks for money market and fixed
        // income securities. The currency pair validators also register it, although none of their
        // listed rules is given this name.
        currencyCodeDictionaryImdg = imdgProvider.getImdg("Map_CurrencyCodeDictionary", TordenorObjectBase.class);
        // The currency pair dictionary is given by name to IdPresentRule for the currencyPairId
        // field, in both currency pair validators.
        currencyPairDictionaryImdg = imdgProvider.getImdg("Map_CurrencyPairDictionary", TordenorObjectBase.class);
        // Share type is used only by the equity create and update validators.
        shareTypeDictionaryImdg = imdgProvider.getImdg("Map_ShareTypeDictionary", TordenorObjectBase.class);
        // Bond type backs the bondType checks in the fixed income validators. The currency pair
        // validators register it too.
        bondTypeDictionaryImdg = imdgProvider.getImdg("Map_BondTypeDictionary", TordenorObjectBase.class);

        // HaveValidCompanyId rules receive a getter and a field name but no map name. Every
        // validator that lists such a rule also registers Map_Company.
        companyImdg = imdgProvider.getImdg("Map_Company", TordenorObjectBase.class);
        // The currency map is registered only by the two currency validators, each of which holds
        // a single rule constant.
        currencyImdg = imdgProvider.getImdg("Map_Currency", TordenorObjectBase.class);
        // The coupon period map is registered only by the two coupon period validators.
        couponPeriodImdg = imdgProvider.getImdg("Map_CouponPeriod", TordenorObjectBase.class);

        // Unlike the other maps, this one is fetched with CurrencyPairSecurity as its value type
        // rather than TordenorObjectBase.
        currencyPairSecurityMap = imdgProvider.getImdg("Map_CurrencyPairSecurity", CurrencyPairSecurity.class);
    }

    /**
     * @return validator function for {@link MoneyMarketSecurityNewRequest}
     */
    public Function<MoneyMarketSecurityNewRequest, IValidator> mmsNewValidator() {
        // The returned lambda builds a new context on every call, so each request is validated
        // against its own context. Only the map handles are shared.
        return mmsRequest -> {
            // The context is typed on the request class, matching the method references such as
            // MoneyMarketSecurityNewRequest::getStartDate that the rules below receive.
            ImdgValidationContext<MoneyMarketSecurityNewRequest> context = new ImdgValidationContext<>();
            // The request must be set as the validated object before the context is handed to
            // ValidatorImpl.
            context.setValidatedObject(mmsRequest);
            // Six maps are registered: the money market map for the symbol check, the company map
            // for the issuer check, and four dictionaries, one for each HaveValidCodeByDictionary
            // rule in the list.
            context.addImdg("Map_MoneyMarketSecurity", mmsMap);
            context.addImdg("Map_Company", companyImdg);
            context.addImdg("Map_InstrumentTypeDictionary", instrumentTypeDictionaryImdg);
            context.addImdg("Map_WorkflowStatusDictionary", workflowStatusDictionaryImdg);
            context.addImdg("Map_TermTypeDictionary", termTypeDictionaryImdg);
            context.addImdg("Map_CurrencyCodeDictionary", currencyCodeDictionaryImdg);
            // Nine rules are passed in this order. First comes the date-order check, which reads
            // startDate and endDate through the getters and is given RequiredFieldIsEmpty and
            // WrongFieldValue as its two error codes and false as its flag. Then come the symbol
            // check reporting InstrumentAlreadyExists, the type check against the literal "RATE",
            // the create-only required-field rule, the issuer check, and four dictionary checks.
            // The instrumentType and nominalCurrency checks use the constructor without the
            // trailing false that workflowStatus and termType pass.
            return new ValidatorImpl(
                    context,
                    EndDtAfterStartDtRule.instance("startDate", "endDate",
                            MoneyMarketSecurityNewRequest::getStartDate,
                            MoneyMarketSecurityNewRequest::getEndDate,
                            SecuritiesError.RequiredFieldIsEmpty,
                            SecuritiesError.WrongFieldValue,
                            false),
                    new NotPresentBySecuritySymbol<>("Map_MoneyMarketSecurity", SecuritiesError.InstrumentAlreadyExists, MoneyMarketSecurity.class),
                    new IsValidInstrumentTypeFromRequest(SecuritiesError.RequiredFieldIsEmpty, "RATE"),
                    MmsNewValidationRule.RequiredFieldIsNotEmpty,
                    new HaveValidCompanyId<>(MoneyMarketSecurityNewRequest::getIssuerId, "issuerId", false),
                    new HaveValidCodeByDictionary<>("Map_InstrumentTypeDictionary", MoneyMarketSecurityNewRequest::getInstrumentType, "instrumentType"),
                    new HaveValidCodeByDictionary<>("Map_WorkflowStatusDictionary", MoneyMarketSecurityNewRequest::getWorkflowStatus, "workflowStatus", false),
                    new HaveValidCodeByDictionary<>("Map_TermTypeDictionary", MoneyMarketSecurityNewRequest::getTermType, "termType", false),
                    new HaveValidCodeByDictionary<>("Map_CurrencyCodeDictionary", MoneyMarketSecurityNewRequest::getNominalCurrency, "nominalCurrency")
            );
        };
    }

    /**
     * @return validator function for {@link MoneyMarketSecurityUpdateRequest}
     */
    public Function<MoneyMarketSecurityUpdateRequest, IValidator> mmsUpdateValidator() {
        // Registers the same six maps as mmsNewValidator. Existence is checked the other way
        // round, though: PresentById on Map_MoneyMarketSecurity reports InstrumentNotFound where
        // the create path reports InstrumentAlreadyExists.
        return mmsRequest -> {
            // A fresh context is created per request, as in the create path.
            ImdgValidationContext<MoneyMarketSecurityUpdateRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(mmsRequest);
            context.addImdg("Map_MoneyMarketSecurity", mmsMap);
            context.addImdg("Map_Company", companyImdg);
            context.addImdg("Map_InstrumentTypeDictionary", instrumentTypeDictionaryImdg);
            context.addImdg("Map_WorkflowStatusDictionary", workflowStatusDictionaryImdg);
            context.addImdg("Map_TermTypeDictionary", termTypeDictionaryImdg);
            context.addImdg("Map_CurrencyCodeDictionary", currencyCodeDictionaryImdg);
            // Eight rules are passed. The type check is IsValidInstrumentTypeById with "RATE" and
            // InstrumentNotFound, rather than IsValidInstrumentTypeFromRequest.
            // MmsNewValidationRule.RequiredFieldIsNotEmpty is not listed. Unlike the create path,
            // the nominalCurrency check passes false, as the workflowStatus and termType checks
            // do.
            return new ValidatorImpl(
                    context,
                    EndDtAfterStartDtRule.instance("startDate", "endDate",
                            MoneyMarketSecurityUpdateRequest::getStartDate,
                            MoneyMarketSecurityUpdateRequest::getEndDate,
                            SecuritiesError.RequiredFieldIsEmpty,
                            SecuritiesError.WrongFieldValue,
                            false),
                    new PresentById("Map_MoneyMarketSecurity", SecuritiesError.InstrumentNotFound, true),
                    new IsValidInstrumentTypeById(SecuritiesError.InstrumentNotFound, "RATE"),
                    new HaveValidCompanyId<>(MoneyMarketSecurityUpdateRequest::getIssuerId, "issuerId", false),
                    new HaveValidCodeByDictionary<>("Map_InstrumentTypeDictionary", MoneyMarketSecurityUpdateRequest::getInstrumentType, "instrumentType"),
                    new HaveValidCodeByDictionary<>("Map_WorkflowStatusDictionary", MoneyMarketSecurityUpdateRequest::getWorkflowStatus, "workflowStatus", false),
                    new HaveValidCodeByDictionary<>("Map_TermTypeDictionary", MoneyMarketSecurityUpdateRequest::getTermType, "termType", false),
                    new HaveValidCodeByDictionary<>("Map_CurrencyCodeDictionary", MoneyMarketSecurityUpdateRequest::getNominalCurrency, "nominalCurrency", false)
            );
        };
    }

    /**
     * @return validator function for money market security {@link CommonDeleteRequest}
     */
    public Function<CommonDeleteRequest, IValidator> mmsDeleteValidator() {
        // Only the money market map is registered, because none of the three rules in this list is
        // given a dictionary name.
        return mmsRequest -> {
            ImdgValidationContext<CommonDeleteRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(mmsRequest);
            context.addImdg("Map_MoneyMarketSecurity", mmsMap);
            // The rules are checked by id against Map_MoneyMarketSecurity, then the type against
            // "RATE", both reporting InstrumentNotFound, and then WorkflowStatusActv, which takes
            // no arguments.
            return new ValidatorImpl(
                    context,
                    new PresentById("Map_MoneyMarketSecurity", SecuritiesError.InstrumentNotFound, true),
                    new IsValidInstrumentTypeById(SecuritiesError.InstrumentNotFound, "RATE"),
                    new WorkflowStatusActv()
            );
        };
    }

    /**
     * @return validator function for {@link EquitySecurityNewRequest}
     */
    public Function<EquitySecurityNewRequest, IValidator> equityNewValidator() {
        // Five maps are registered here, with Company added before Equity, unlike the update path.
        // Rules select a map by its name, not by the order of the addImdg calls.
        return equityRequest -> {
            ImdgValidationContext<EquitySecurityNewRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(equityRequest);
            context.addImdg("Map_Company", companyImdg);
            context.addImdg("Map_EquitySecurity", equityMap);
            context.addImdg("Map_InstrumentTypeDictionary", instrumentTypeDictionaryImdg);
            context.addImdg("Map_WorkflowStatusDictionary", workflowStatusDictionaryImdg);
            context.addImdg("Map_ShareTypeDictionary", shareTypeDictionaryImdg);
            // Seven rules are passed, with no date-order rule and no currency dictionary. This
            // type check takes InstrumentType.EQTY.getKey() and reports WrongFieldValue. The money
            // market and fixed income create paths instead pass a literal and
            // RequiredFieldIsEmpty. EquityNewValidationRule.RequiredFieldIsNotEmpty is the
            // required-field rule for this create path.
            return new ValidatorImpl(
                    context,
                    new NotPresentBySecuritySymbol<>("Map_EquitySecurity", SecuritiesError.InstrumentAlreadyExists, EquitySecurity.class),
                    new IsValidInstrumentTypeFromRequest(SecuritiesError.WrongFieldValue, InstrumentType.EQTY.getKey()),
                    EquityNewValidationRule.RequiredFieldIsNotEmpty,
                    new HaveValidCompanyId<>(EquitySecurityNewRequest::getIssuerId, "issuerId", false),
                    new HaveValidCodeByDictionary<>("Map_InstrumentTypeDictionary", EquitySecurityNewRequest::getInstrumentType, "instrumentType"),
                    new HaveValidCodeByDictionary<>("Map_WorkflowStatusDictionary", EquitySecurityNewRequest::getWorkflowStatus, "workflowStatus", false),
                    new HaveValidCodeByDictionary<>("Map_ShareTypeDictionary", EquitySecurityNewRequest::getShareType, "shareType", false)
            );
        };
    }

    /**
     * @return validator function for {@link EquitySecurityUpdateRequest}
     */
    public Function<EquitySecurityUpdateRequest, IValidator> equityUpdateValidator() {
        // Registers the same five maps as equityNewValidator.
        return equityRequest -> {
            ImdgValidationContext<EquitySecurityUpdateRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(equityRequest);
            context.addImdg("Map_EquitySecurity", equityMap);
            context.addImdg("Map_Company", companyImdg);
            context.addImdg("Map_InstrumentTypeDictionary", instrumentTypeDictionaryImdg);
            context.addImdg("Map_WorkflowStatusDictionary", workflowStatusDictionaryImdg);
            context.addImdg("Map_ShareTypeDictionary", shareTypeDictionaryImdg);
            // Six rules are passed: the id check reporting InstrumentNotFound, the type check with
            // the literal "EQTY", the issuer check, and three dictionary checks. The create-only
            // required-field rule is not listed.
            return new ValidatorImpl(
                    context,
                    new PresentById("Map_EquitySecurity", SecuritiesError.InstrumentNotFound, true),
                    new IsValidInstrumentTypeById(SecuritiesError.InstrumentNotFound, "EQTY"),
                    new HaveValidCompanyId<>(EquitySecurityUpdateRequest::getIssuerId, "issuerId", false),
                    new HaveValidCodeByDictionary<>("Map_InstrumentTypeDictionary", EquitySecurityUpdateRequest::getInstrumentType, "instrumentType"),
                    new HaveValidCodeByDictionary<>("Map_WorkflowStatusDictionary", EquitySecurityUpdateRequest::getWorkflowStatus, "workflowStatus", false),
                    new HaveValidCodeByDictionary<>("Map_ShareTypeDictionary", EquitySecurityUpdateRequest::getShareType, "shareType", false)
            );
        };
    }

    /**
     * @return validator function for equity security {@link CommonDeleteRequest}
     */
    public Function<CommonDeleteRequest, IValidator> equityDeleteValidator() {
        // Only the equity map is registered for the three delete rules.
        return equityRequest -> {
            ImdgValidationContext<CommonDeleteRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(equityRequest);
            context.addImdg("Map_EquitySecurity", equityMap);
            // This has the same shape as the money market delete, with Map_EquitySecurity and the
            // literal "EQTY" in place of the money market name and "RATE".
            return new ValidatorImpl(
                    context,
                    new PresentById("Map_EquitySecurity", SecuritiesError.InstrumentNotFound, true),
                    new IsValidInstrumentTypeById(SecuritiesError.InstrumentNotFound, "EQTY"),
                    new WorkflowStatusActv()
            );
        };
    }

    /**
     * @return validator function for {@link FixedIncomeSecurityNewRequest}
     */
    public Function<FixedIncomeSecurityNewRequest, IValidator> fixedIncomeNewValidator() {
        // Six maps are registered: the fixed income map for the symbol check, company, and
        // dictionaries for instrument type, workflow status, bond type and nominal currency.
        return equityRequest -> {
            ImdgValidationContext<FixedIncomeSecurityNewRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(equityRequest);
            context.addImdg("Map_FixedIncomeSecurity", fixedIncomeMap);
            context.addImdg("Map_Company", companyImdg);
            context.addImdg("Map_InstrumentTypeDictionary", instrumentTypeDictionaryImdg);
            context.addImdg("Map_WorkflowStatusDictionary", workflowStatusDictionaryImdg);
            context.addImdg("Map_BondTypeDictionary", bondTypeDictionaryImdg);
            context.addImdg("Map_CurrencyCodeDictionary", currencyCodeDictionaryImdg);
            // Eight rules are passed. The type check uses the literal "BOND" and reports
            // RequiredFieldIsEmpty. Every dictionary check except instrumentType passes the
            // trailing false.
            return new ValidatorImpl(
                    context,
                    new NotPresentBySecuritySymbol<>("Map_FixedIncomeSecurity", SecuritiesError.InstrumentAlreadyExists, FixedIncomeSecurity.class),
                    new IsValidInstrumentTypeFromRequest(SecuritiesError.RequiredFieldIsEmpty, "BOND"),
                    FixedIncomeNewValidationRule.RequiredFieldIsNotEmpty,
                    new HaveValidCompanyId<>(FixedIncomeSecurityNewRequest::getIssuerId, "issuerId", false),
                    new HaveValidCodeByDictionary<>("Map_InstrumentTypeDictionary", FixedIncomeSecurityNewRequest::getInstrumentType, "instrumentType"),
                    new HaveValidCodeByDictionary<>("Map_WorkflowStatusDictionary", FixedIncomeSecurityNewRequest::getWorkflowStatus, "workflowStatus", false),
                    new HaveValidCodeByDictionary<>("Map_BondTypeDictionary", FixedIncomeSecurityNewRequest::getBondType, "bondType", false),
                    new HaveValidCodeByDictionary<>("Map_CurrencyCodeDictionary", FixedIncomeSecurityNewRequest::getNominalCurrency, "nominalCurrency", false)
            );
        };
    }

    /**
     * @return validator function for {@link FixedIncomeSecurityUpdateRequest}
     */
    public Function<FixedIncomeSecurityUpdateRequest, IValidator> fixedIncomeUpdateValidator() {
        // Registers the same six maps as fixedIncomeNewValidator.
        return equityRequest -> {
            ImdgValidationContext<FixedIncomeSecurityUpdateRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(equityRequest);
            context.addImdg("Map_FixedIncomeSecurity", fixedIncomeMap);
            context.addImdg("Map_Company", companyImdg);
            context.addImdg("Map_InstrumentTypeDictionary", instrumentTypeDictionaryImdg);
            context.addImdg("Map_WorkflowStatusDictionary", workflowStatusDictionaryImdg);
            context.addImdg("Map_BondTypeDictionary", bondTypeDictionaryImdg);
            context.addImdg("Map_CurrencyCodeDictionary", currencyCodeDictionaryImdg);
            // Seven rules are passed. The type check here uses InstrumentType.BOND.getKey() and
            // reports WrongFieldValue. The fixed income delete path below passes the literal
            // "BOND" with InstrumentNotFound instead.
            return new ValidatorImpl(
                    context,
                    new PresentById("Map_FixedIncomeSecurity", SecuritiesError.InstrumentNotFound, true),
                    new IsValidInstrumentTypeById(SecuritiesError.WrongFieldValue, InstrumentType.BOND.getKey()),
                    new HaveValidCompanyId<>(FixedIncomeSecurityUpdateRequest::getIssuerId, "issuerId", false),
                    new HaveValidCodeByDictionary<>("Map_InstrumentTypeDictionary", FixedIncomeSecurityUpdateRequest::getInstrumentType, "instrumentType"),
                    new HaveValidCodeByDictionary<>("Map_WorkflowStatusDictionary", FixedIncomeSecurityUpdateRequest::getWorkflowStatus, "workflowStatus", false),
                    new HaveValidCodeByDictionary<>("Map_BondTypeDictionary", FixedIncomeSecurityUpdateRequest::getBondType, "bondType", false),
                    new HaveValidCodeByDictionary<>("Map_CurrencyCodeDictionary", FixedIncomeSecurityUpdateRequest::getNominalCurrency, "nominalCurrency", false)
            );
        };
    }

    /**
     * @return validator function for fixed income security {@link CommonDeleteRequest}
     */
    public Function<CommonDeleteRequest, IValidator> fixedIncomeDeleteValidator() {
        // Only the fixed income map is registered for the delete rules.
        return equityRequest -> {
            ImdgValidationContext<CommonDeleteRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(equityRequest);
            context.addImdg("Map_FixedIncomeSecurity", fixedIncomeMap);
            // The rules are the id check, the type check against "BOND", and WorkflowStatusActv,
            // in the same order as the other delete validators.
            return new ValidatorImpl(
                    context,
                    new PresentById("Map_FixedIncomeSecurity", SecuritiesError.InstrumentNotFound, true),
                    new IsValidInstrumentTypeById(SecuritiesError.InstrumentNotFound, "BOND"),
                    new WorkflowStatusActv()
            );
        };
    }

    /**
     * @return {@link Function} to validate {@link CurrencyNewRequest}
     */
    public Function<CurrencyNewRequest, IValidator> currencyNewValidator() {
        // Only the currency map is registered, and the list holds one rule constant,
        // CurrencyNewValidationRule.CurrencyNotExists. No field-level rule is listed here.
        return currencyRequest -> {
            ImdgValidationContext<CurrencyNewRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(currencyRequest);
            context.addImdg("Map_Currency", currencyImdg);
            // ValidatorImpl is given the context and this single rule.
            return new ValidatorImpl(
                    context,
                    CurrencyNewValidationRule.CurrencyNotExists
            );
        };
    }

    /**
     * @return {@link Function} to validate {@link CurrencyUpdateRequest}
     */
    public Function<CurrencyUpdateRequest, IValidator> currencyUpdateValidator() {
        // Differs from the create path only in using CurrencyUpdateValidationRule.CurrencyExists
        // instead of CurrencyNotExists.
        return currencyRequest -> {
            ImdgValidationContext<CurrencyUpdateRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(currencyRequest);
            context.addImdg("Map_Currency", currencyImdg);
            return new ValidatorImpl(
                    context,
                    CurrencyUpdateValidationRule.CurrencyExists
            );
        };
    }

    /**
     * @return {@link Function} to validate {@link CouponPeriodNewRequest}
     */
    public Function<CouponPeriodNewRequest, IValidator> couponPeriodNewValidator() {
        // Coupon periods reuse EndDtAfterStartDtRule. The field names passed are periodStartDate
        // and periodEndDate, matching the getters, with the same error codes and false flag as the
        // money market date checks.
        return currencyRequest -> {
            ImdgValidationContext<CouponPeriodNewRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(currencyRequest);
            context.addImdg("Map_CouponPeriod", couponPeriodImdg);
            // Four rules are passed: the date-order check, CouponPeriodNotExists, and
            // FieldRequiredRule for couponRate and for number, both reporting
            // RequiredFieldIsEmpty. These two FieldRequiredRule calls use the three-argument form,
            // without the trailing true that the currency pair rules pass.
            return new ValidatorImpl(
                    context,
                    EndDtAfterStartDtRule.instance("periodStartDate", "periodEndDate",
                            CouponPeriodNewRequest::getPeriodStartDate,
                            CouponPeriodNewRequest::getPeriodEndDate,
                            SecuritiesError.RequiredFieldIsEmpty,
                            SecuritiesError.WrongFieldValue,
                            false),
                    CouponPeriodNewValidationRule.CouponPeriodNotExists,
                    FieldRequiredRule.instance("couponRate", CouponPeriodNewRequest::getCouponRate,
                            SecuritiesError.RequiredFieldIsEmpty),
                    FieldRequiredRule.instance("number", CouponPeriodNewRequest::getNumber,
                            SecuritiesError.RequiredFieldIsEmpty)
            );
        };
    }

    /**
     * @return {@link Function} to validate {@link CouponPeriodUpdateRequest}
     */
    public Function<CouponPeriodUpdateRequest, IValidator> couponPeriodUpdateValidator() {
        // Registers only the coupon period map, as the create path does.
        return currencyRequest -> {
            ImdgValidationContext<CouponPeriodUpdateRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(currencyRequest);
            context.addImdg("Map_CouponPeriod", couponPeriodImdg);
            // Two rules are passed: the date-order check and CouponPeriodExists. couponRate and
            // number are not listed as required on update.
            return new ValidatorImpl(
                    context,
                    EndDtAfterStartDtRule.instance("periodStartDate", "periodEndDate",
                            CouponPeriodUpdateRequest::getPeriodStartDate,
                            CouponPeriodUpdateRequest::getPeriodEndDate,
                            SecuritiesError.RequiredFieldIsEmpty,
                            SecuritiesError.WrongFieldValue,
                            false),
                    CouponPeriodUpdateValidationRule.CouponPeriodExists
            );
        };
    }

    /**
     * @return validator function for {@link CurrencyPairSecurityNewRequest}
     */
    public Function<CurrencyPairSecurityNewRequest, IValidator> currencyPairSecurityNewValidator() {
        // Seven maps are registered. Map_CurrencyPairSecurity holds the map typed as
        // CurrencyPairSecurity rather than TordenorObjectBase. Map_CurrencyPairDictionary is the
        // one IdPresentRule is given by name for the currencyPairId check.
        return equityRequest -> {
            ImdgValidationContext<CurrencyPairSecurityNewRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(equityRequest);
            context.addImdg("Map_CurrencyPairSecurity", currencyPairSecurityMap);
            context.addImdg("Map_Company", companyImdg);
            context.addImdg("Map_InstrumentTypeDictionary", instrumentTypeDictionaryImdg);
            context.addImdg("Map_WorkflowStatusDictionary", workflowStatusDictionaryImdg);
            context.addImdg("Map_BondTypeDictionary", bondTypeDictionaryImdg);
            context.addImdg("Map_CurrencyCodeDictionary", currencyCodeDictionaryImdg);
            context.addImdg("Map_CurrencyPairDictionary", currencyPairDictionaryImdg);
            // Nine rules are passed, built mostly from the shared rule factories. Each
            // DictionaryPresentRule receives a field name, a getter, a map name, a dictionary
            // class, the errors RequiredFieldIsEmpty and DictionaryNotFound, and true. The
            // instrumentType getter is the interface reference
            // WithInstrumentType::getInstrumentType. The type check uses
            // InstrumentType.CRNC.getKey(). IdPresentRule for currencyPairId reports
            // MarketNotFound as its second error. FieldNotBlankRequiredRule is used for the two
            // name fields, and FieldRequiredRule for the other required fields.
            return new ValidatorImpl(
                    context,
                    DictionaryPresentRule.instance("instrumentType", WithInstrumentType::getInstrumentType,
                            "Map_InstrumentTypeDictionary", InstrumentTypeDictionary.class,
                            SecuritiesError.RequiredFieldIsEmpty,
                            SecuritiesError.DictionaryNotFound,
                            true),
                    new IsValidInstrumentTypeFromRequest(SecuritiesError.RequiredFieldIsEmpty, InstrumentType.CRNC.getKey()),
                    FieldRequiredRule.instance("securitySymbol", CurrencyPairSecurityNewRequest::getSecuritySymbol, SecuritiesError.RequiredFieldIsEmpty, true),
                    FieldNotBlankRequiredRule.instance("shortName", CurrencyPairSecurityNewRequest::getShortName, SecuritiesError.RequiredFieldIsEmpty, true),
                    FieldNotBlankRequiredRule.instance("fullName", CurrencyPairSecurityNewRequest::getFullName, SecuritiesError.RequiredFieldIsEmpty, true),
                    IdPresentRule.instance("currencyPairId", CurrencyPairSecurityNewRequest::getCurrencyPairId,
                            "Map_CurrencyPairDictionary", CurrencyPairDictionary.class,
                            SecuritiesError.RequiredFieldIsEmpty,
                            SecuritiesError.MarketNotFound),
                    FieldRequiredRule.instance("baseUnitSize", CurrencyPairSecurityNewRequest::getBaseUnitSize, SecuritiesError.RequiredFieldIsEmpty, true),
                    FieldRequiredRule.instance("settlementType", CurrencyPairSecurityNewRequest::getSettlementType, SecuritiesError.RequiredFieldIsEmpty, true),
                    DictionaryPresentRule.instance("workflowStatus", CurrencyPairSecurityNewRequest::getWorkflowStatus,
                            "Map_WorkflowStatusDictionary", WorkflowStatusDictionary.class,
                            SecuritiesError.RequiredFieldIsEmpty, SecuritiesError.DictionaryNotFound, true)
            );
        };
    }

    /**
     * @return validator function for {@link CurrencyPairSecurityUpdateRequest}
     */
    public Function<CurrencyPairSecurityUpdateRequest, IValidator> currencyPairSecurityUpdateValidator() {
        // Registers the same seven maps as currencyPairSecurityNewValidator.
        return equityRequest -> {
            ImdgValidationContext<CurrencyPairSecurityUpdateRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(equityRequest);
            context.addImdg("Map_CurrencyPairSecurity", currencyPairSecurityMap);
            context.addImdg("Map_Company", companyImdg);
            context.addImdg("Map_InstrumentTypeDictionary", instrumentTypeDictionaryImdg);
            context.addImdg("Map_WorkflowStatusDictionary", workflowStatusDictionaryImdg);
            context.addImdg("Map_BondTypeDictionary", bondTypeDictionaryImdg);
            context.addImdg("Map_CurrencyCodeDictionary", currencyCodeDictionaryImdg);
            context.addImdg("Map_CurrencyPairDictionary", currencyPairDictionaryImdg);
            // Eight rules are passed. They match the create list except that
            // IsValidInstrumentTypeFromRequest is not included, and instrumentType is read through
            // CurrencyPairSecurityUpdateRequest::getInstrumentType instead of the interface
            // reference.
            return new ValidatorImpl(
                    context,
                    DictionaryPresentRule.instance("instrumentType", CurrencyPairSecurityUpdateRequest::getInstrumentType,
                            "Map_InstrumentTypeDictionary", InstrumentTypeDictionary.class,
                            SecuritiesError.RequiredFieldIsEmpty,
                            SecuritiesError.DictionaryNotFound,
                            true),
                    FieldRequiredRule.instance("securitySymbol", CurrencyPairSecurityUpdateRequest::getSecuritySymbol, SecuritiesError.RequiredFieldIsEmpty, true),
                    FieldNotBlankRequiredRule.instance("shortName", CurrencyPairSecurityUpdateRequest::getShortName, SecuritiesError.RequiredFieldIsEmpty, true),
                    FieldNotBlankRequiredRule.instance("fullName", CurrencyPairSecurityUpdateRequest::getFullName, SecuritiesError.RequiredFieldIsEmpty, true),
                    IdPresentRule.instance("currencyPairId", CurrencyPairSecurityUpdateRequest::getCurrencyPairId,
                            "Map_CurrencyPairDictionary", CurrencyPairDictionary.class,
                            SecuritiesError.RequiredFieldIsEmpty,
                            SecuritiesError.MarketNotFound),
                    FieldRequiredRule.instance("baseUnitSize", CurrencyPairSecurityUpdateRequest::getBaseUnitSize, SecuritiesError.RequiredFieldIsEmpty, true),
                    FieldRequiredRule.instance("settlementType", CurrencyPairSecurityUpdateRequest::getSettlementType, SecuritiesError.RequiredFieldIsEmpty, true),
                    DictionaryPresentRule.instance("workflowStatus", CurrencyPairSecurityUpdateRequest::getWorkflowStatus,
                            "Map_WorkflowStatusDictionary", WorkflowStatusDictionary.class,
                            SecuritiesError.RequiredFieldIsEmpty, SecuritiesError.DictionaryNotFound, true)
            );
        };
    }

    /**
     * @return validator function for currency pair security {@link CommonDeleteRequest}
     */
    public Function<CommonDeleteRequest, IValidator> currencyPairSecurityDeleteValidator() {
        // Only the currency pair security map is registered. The three rules follow the shape of
        // the other delete validators.
        return equityRequest -> {
            ImdgValidationContext<CommonDeleteRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(equityRequest);
            context.addImdg("Map_CurrencyPairSecurity", currencyPairSecurityMap);
            // The type check here uses InstrumentType.CRNC.getKey() rather than a literal, and
            // like the other delete checks it reports InstrumentNotFound.
            return new ValidatorImpl(
                    context,
                    new PresentById("Map_CurrencyPairSecurity", SecuritiesError.InstrumentNotFound, true),
                    new IsValidInstrumentTypeById(SecuritiesError.InstrumentNotFound, InstrumentType.CRNC.getKey()),
                    new WorkflowStatusActv()
            );
        };
    }

}
