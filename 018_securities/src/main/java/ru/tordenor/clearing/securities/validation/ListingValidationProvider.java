/*
 * Builds the validators for creating, updating and deleting listings. The constructor fetches four
 * IMDG maps once from the ImdgProvider. Each factory method returns a function that, for every
 * incoming request, makes a new ImdgValidationContext holding that request and the maps its rules
 * look up by name, then wraps the context and the rule set in a ValidatorImpl. Security checks go
 * through the shared SecuritySelector rather than a context map, so the inner
 * SecurityIdPresentRule and the delete callback both depend on this component's selector.
 * NotSameActiveListing relies only on the context, so it needs "Map_Listing" registered there.
 */
package ru.tordenor.clearing.securities.validation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.misc.Listing;
import ru.zennonia.classes.statics.data.misc.Market;
import ru.zennonia.classes.statics.data.security.Security;
import ru.zennonia.platform.dictionary.CurrencyCodeDictionary;
import ru.zennonia.platform.dictionary.WorkflowStatusDictionary;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.ListingNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.ListingUpdateRequest;
import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.tordenor.clearing.validation.common.rules.DictionaryPresentRule;
import ru.tordenor.clearing.validation.common.rules.SpecialIdPresentRule;
import ru.tordenor.clearing.validation.common.rules.specific.IdPresentSpecificRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.InstrumentType;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.specific.SecuritySelector;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.imdg.validation.rule.PresentById;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;
import ru.tordenor.platform.utils.validation.IValidationRule;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

@Component
public class ListingValidationProvider {

    /**
     * Handles resolved once at construction and shared by every validator this component builds;
     * the map names used to fetch them are the same names registered in each context below.
     */
    final Imdg<TordenorObjectBase> workflowStatusDictionaryImdg;
    final Imdg<TordenorObjectBase> currencyCodeDictionaryImdg;
    final Imdg<Listing> listingImdg;
    final Imdg<Market> marketImdg;

    /**
     * Used for every security lookup here, by the inner SecurityIdPresentRule and by the delete
     * callback, instead of a context map.
     */
    final SecuritySelector<Security> securitySelector;

    public ListingValidationProvider(
            ImdgProvider imdgProvider,
            SecuritySelector<Security> securitySelector
    ) {
        this.securitySelector = securitySelector;
        workflowStatusDictionaryImdg = imdgProvider.getImdg("Map_WorkflowStatusDictionary", TordenorObjectBase.class);
        currencyCodeDictionaryImdg = imdgProvider.getImdg("Map_CurrencyCodeDictionary", TordenorObjectBase.class);
        listingImdg = imdgProvider.getImdg("Map_Listing", Listing.class);
        marketImdg = imdgProvider.getImdg("Map_Market", Market.class);
    }

    /**
     * Rules for a new listing: the security must exist and not be of RATE instrument type, the
     * market and dictionary codes must resolve, and no active listing may already exist for the
     * same security and market.
     */
    @SuppressWarnings("DuplicatedCode")
    public Function<ListingNewRequest, IValidator> listingNewValidator() {
        // A new context per request keeps validated objects from leaking between calls of the
        // returned function.
        return listingRequest -> {
            ImdgValidationContext<ListingNewRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(listingRequest);
            context.addImdg("Map_WorkflowStatusDictionary", workflowStatusDictionaryImdg);
            context.addImdg("Map_CurrencyCodeDictionary", currencyCodeDictionaryImdg);
            // "Map_Market" is registered because the market rule names it, and "Map_Listing"
            // because NotSameActiveListing reads it from the context.
            context.addImdg("Map_Market", marketImdg);
            context.addImdg("Map_Listing", listingImdg);
            return new ValidatorImpl<>(
                    context,
                    new SecurityIdPresentRule<>("securityId", ListingNewRequest::getSecurityId,
                                                security -> InstrumentType.RATE.equalsByKey(security.getInstrumentType()) ? SecuritiesError.ListingOnMMSCreatedBySystem : null
                    ),
                    SpecialIdPresentRule.instance("market", ListingNewRequest::getMarket,
                            "code", "Map_Market", Market.class,
                                                  SecuritiesError.RequiredFieldIsEmpty, SecuritiesError.MarketNotFound, true),
                    DictionaryPresentRule.instance("tradingCurrency", ListingNewRequest::getTradingCurrency,
                                                   "Map_CurrencyCodeDictionary", CurrencyCodeDictionary.class,
                                                   SecuritiesError.RequiredFieldIsEmpty, SecuritiesError.DictionaryNotFound, false),
                    DictionaryPresentRule.instance("workflowStatus", ListingNewRequest::getWorkflowStatus, "Map_WorkflowStatusDictionary", WorkflowStatusDictionary.class,
                                                   SecuritiesError.RequiredFieldIsEmpty, SecuritiesError.DictionaryNotFound, false),
                    new NotSameActiveListing<>(ListingNewRequest::getSecurityId, ListingNewRequest::getMarket)
            );
        };
    }

    /**
     * Update validation registers no market map, as no market rule runs, and first checks that the
     * listing itself exists in "Map_Listing" through PresentById.
     */
    public Function<ListingUpdateRequest, IValidator> listingUpdateValidator() {
        return mmsRequest -> {
            ImdgValidationContext<ListingUpdateRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(mmsRequest);
            context.addImdg("Map_WorkflowStatusDictionary", workflowStatusDictionaryImdg);
            context.addImdg("Map_CurrencyCodeDictionary", currencyCodeDictionaryImdg);
            context.addImdg("Map_Listing", listingImdg);
            return new ValidatorImpl<>(
                    context,
                    new PresentById("Map_Listing", SecuritiesError.ListingNotFound, true),
                    new SecurityIdPresentRule<>("securityId", ListingUpdateRequest::getSecurityId,
                                                security -> InstrumentType.RATE.equalsByKey(security.getInstrumentType()) ? SecuritiesError.ListingOnMMSUpdatedBySystem : null
                    ),
                    DictionaryPresentRule.instance("tradingCurrency", ListingUpdateRequest::getTradingCurrency,
                                                   "Map_CurrencyCodeDictionary", CurrencyCodeDictionary.class,
                                                   SecuritiesError.RequiredFieldIsEmpty, SecuritiesError.DictionaryNotFound, false),
                    DictionaryPresentRule.instance("workflowStatus", ListingUpdateRequest::getWorkflowStatus, "Map_WorkflowStatusDictionary", WorkflowStatusDictionary.class,
                                                   SecuritiesError.RequiredFieldIsEmpty, SecuritiesError.DictionaryNotFound, false)
            );
        };
    }

    /**
     * Delete validation needs only "Map_Listing"; the callback below receives the listing found
     * for the request id.
     */
    public Function<CommonDeleteRequest, IValidator> listingDeleteValidator() {
        return listingRequest -> {
            ImdgValidationContext<CommonDeleteRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(listingRequest);
            context.addImdg("Map_Listing", listingImdg);
            return new ValidatorImpl<>(
                    context,
                    IdPresentSpecificRule.instance("id", CommonDeleteRequest::getId, "Map_Listing",
                                                   Listing.class, SecuritiesError.RequiredFieldIsEmpty,
                                                   SecuritiesError.ListingNotFound, true,
                                                   object -> {
                                                       // A Blocked listing is rejected with its symbol code
                                                       // before any security lookup is made.
                                                       if (WorkflowStatus.Blocked.equalsByKey(object.getWorkflowStatus())) {
                                                           return new EnumMessage(SecuritiesError.InstrumentNotActive, object.getSymbolCode());
                                                       }
                                                       // A listing with no security id passes, which also
                                                       // keeps a null id away from the selector.
                                                       if (object.getSecurityId() == null) {
                                                           return null;
                                                       }
                                                       // A security that cannot be found does not block
                                                       // deletion; only a found security of RATE instrument
                                                       // type does.
                                                       Security security = securitySelector.selectSecurityById(object.getSecurityId());
                                                       if (security != null && InstrumentType.RATE.equalsByKey(security.getInstrumentType())) {
                                                           return new EnumMessage(SecuritiesError.ListingOnMMSDeletedBySystem);
                                                       }
                                                       return null;
                                                   })
            );
        };
    }

    /**
     * Non-static inner class so it can use the outer securitySelector; R is the request type, and
     * idGetter pulls the security id from it.
     */
    class SecurityIdPresentRule<R> implements IValidationRule<ImdgValidationContext<R>> {

        final String fieldName;
        final Function<R, Long> idGetter;
        /**
         * Both constructors set this to true, so a null id is always reported as
         * RequiredFieldIsEmpty.
         */
        final boolean required;

        final IErrorEnumId errorEmptyField = SecuritiesError.RequiredFieldIsEmpty;
        final IErrorEnumId errorIdNotPresent = SecuritiesError.InstrumentNotFound;
        /**
         * Defaults to an empty list; the varargs constructor replaces it with a fixed-size list
         * backed by the given array.
         */
        List<Function<Security, IErrorEnumId>> additionalChecks = new ArrayList<>();

        public SecurityIdPresentRule(
                String fieldName,
                Function<R, Long> idGetter
        ) {
            this.fieldName = fieldName;
            this.idGetter = idGetter;
            required = true;
        }

        @SafeVarargs
        public SecurityIdPresentRule(
                String fieldName,
                Function<R, Long> idGetter,
                Function<Security, IErrorEnumId>... additional
        ) {
            this.fieldName = fieldName;
            this.idGetter = idGetter;
            required = true;
            additionalChecks = Arrays.asList(additional);
        }

        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {
            R validatedObject = context.getValidatedObject();
            Long id = idGetter.apply(validatedObject);
            if (id == null) {
                return required ? of(errorEmptyField, fieldName) : empty();
            }
            // A null result from the selector is treated as an unknown security and reported as
            // InstrumentNotFound.
            Security fromMap = securitySelector.selectSecurityById(id);
            if (fromMap == null) {
                return of(errorIdNotPresent, fieldName);
            }
            for (Function<Security, IErrorEnumId> additionalCheck : additionalChecks) {
                IErrorEnumId validationError = additionalCheck.apply(fromMap);
                if (validationError != null) {
                    return of(validationError, fieldName);
                }
            }
            return empty();
        }

        /**
         * The field name keeps instances apart, e.g. "SecurityIdPresentRule{securityId}".
         */
        public String ruleName() {
            return this.getClass().getSimpleName() + '{' + fieldName +'}';
        }
    }

    /**
     * Rejects a new listing when an Active listing already has the same security id and market. It
     * is static because it reads listings from the context, not from outer fields.
     */
    static class NotSameActiveListing<R> implements IValidationRule<ImdgValidationContext<R>> {

        final Function<R, Long> securityIdGetter;
        final Function<R, String> marketGetter;

        public NotSameActiveListing(
                Function<R, Long> securityIdGetter,
                Function<R, String> marketGetter
        ) {
            this.securityIdGetter = securityIdGetter;
            this.marketGetter = marketGetter;
        }

        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {
            R validatedObject = context.getValidatedObject();
            Long securityId = securityIdGetter.apply(validatedObject);
            // A missing security id or market is not reported here; other rules in the same
            // validator cover empty fields.
            if (securityId == null) {
                return empty();
            }
            String market = marketGetter.apply(validatedObject);
            if (market == null) {
                return empty();
            }
            // The context must have "Map_Listing" registered, which listingNewValidator does.
            Imdg<Listing> listingImdg = context.obtainMap("Map_Listing", Listing.class);
            // All three fields must match; workflow status is compared by the key of Active, so
            // Blocked or other listings do not count as duplicates.
            Listing fromMap = listingImdg.getFirstObjectByFieldValues(Map.of(
                    "securityId", securityId,
                    "market", market,
                    "workflowStatus", WorkflowStatus.Active.getKey()
            ));
            if (fromMap == null) {
                return empty();
            }
            // The message arguments come in the order market, then security id.
            return of(SecuritiesError.ListingAlreadyExist, market, securityId);
        }

        public String ruleName() {
            return this.getClass().getSimpleName();
        }
    }
}
