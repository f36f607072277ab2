/*
 * Defines validators for creating, updating and deleting settlement house property records, each
 * exposed as a Spring bean that is a function from a request to an IValidator. Every call of such
 * a function builds a new ImdgValidationContext holding the request and named maps copied from the
 * shared imdgForValidation bean, then hands that context with a list of rules to ValidatorImpl.
 * The create and update rules check that the company exists and has an active SETH role set, that
 * the currency is in the dictionary, that the company has no other record for the same currency,
 * and a rouble restriction. Delete checks that the record and its company exist. The two nested
 * rule classes read request fields through getter functions, so one class serves both request
 * types.
 */
package ru.tordenor.clearing.company.config.validation;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanyRoleSet;
import ru.zennonia.classes.statics.data.company.SettlementHouseProperties;
import ru.zennonia.platform.dictionary.CurrencyCodeDictionary;
import ru.tordenor.clearing.company.error.CompanyErrors;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.SettlementHousePropertyNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.SettlementHousePropertyUpdateRequest;
import ru.tordenor.clearing.validation.common.rules.DictionaryPresentRule;
import ru.tordenor.clearing.validation.common.rules.IdPresentRule;
import ru.tordenor.clearing.validation.common.rules.specific.IdPresentSpecificRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.CompanyRole;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.Sender;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

@Configuration
public class SettlementHousePropertiesValidationConfig {

	protected static Logger log;

	static {
		log = LoggerFactory.getLogger( SettlementHousePropertiesValidationConfig.class );
	}

	/**
	 * Dependencies are resolved once when the bean is created, but the returned function makes a
	 * new context for each request, so no validation state is shared between calls.
	 */
	@Bean("SettlementHousePropertyNewRequestValidator")
	public Function<SettlementHousePropertyNewRequest, IValidator> settlementHousePropertyNewRequestValidator(Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {

		return settlementHousePropertyNewRequest -> {

			ImdgValidationContext<SettlementHousePropertyNewRequest> context = new ImdgValidationContext<>();
			context.setValidatedObject(settlementHousePropertyNewRequest);

			//Map--------------------------------------------------
			Consumer<String> addImdg = mapName -> context.addImdg( mapName , (Imdg) imdgForValidation.get( mapName ) );

			// Only maps registered in the context here can be read by the rules through obtainMap;
			// Map_CompanyRoleSet and Map_SettlementHouseProperties are read by the company
			// callback and by CheckOnDuplicateSHP below, so those two must stay registered.
			addImdg.accept("Map_SettlementHouseProperties");
			addImdg.accept("Map_CompanyRoleDictionary");
			addImdg.accept("Map_WorkflowStatusDictionary");
			addImdg.accept("Map_CurrencyCodeDictionary");
			addImdg.accept("Map_Company");
			addImdg.accept("Map_CompanyRoleSet");

			// All rules are given the same context; CheckOnDuplicateSHP gets no id getter here, so
			// any existing record for the same company and currency counts as a duplicate.
			return new ValidatorImpl<>(context,

					IdPresentRule.instance2( "companyId", SettlementHousePropertyNewRequest::getCompanyId,
							"Map_Company", Company.class,
							CompanyErrors.RequiredFieldEmpty, CompanyErrors.CompanyNotFound, true,
							company -> {
								Imdg<CompanyRoleSet> companyRoleSetImdg = context.obtainMap("Map_CompanyRoleSet",
										CompanyRoleSet.class);
								// Looks up the role set for the found company by companyId and
								// role SETH; a missing entry, or one whose workflow status is not
								// Active, yields CompanyHasNoSETHRole with the company's short
								// name.
								CompanyRoleSet existRole = companyRoleSetImdg.getFirstObjectByFieldValues( Map.of("companyId",
										company.getId(),
										"companyRole", CompanyRole.SETH) );

								//Нельзя добавить ПД к компании, которая не блок расчетов
								if (existRole == null || !WorkflowStatus.Active.equalsByKey( existRole.getWorkflowStatus()) ) {
									return new EnumMessage( CompanyErrors.CompanyHasNoSETHRole,
											company.getShortName());
								}
								// Returning null from this callback means the company passed the
								// extra check.
								return null;
							}
							),

					// Валюта
					DictionaryPresentRule.instance( "currencyCode",
							SettlementHousePropertyNewRequest::getCurrencyCode, "Map_CurrencyCodeDictionary", CurrencyCodeDictionary.class,
							CompanyErrors.RequiredFieldEmpty, CompanyErrors.DictionaryNotFound, true),

					// дубли ПД по одной валюте
					new CheckOnDuplicateSHP<>( SettlementHousePropertyNewRequest::getCompanyId, SettlementHousePropertyNewRequest::getCurrencyCode ),

					new CheckCurrencyCodeInSHP<>( SettlementHousePropertyNewRequest::getCompanyId, SettlementHousePropertyNewRequest::getCurrencyCode )
			);
		};
	}


	/**
	 * Same rule set as the create validator, plus a check that the record being updated exists by
	 * id in Map_SettlementHouseProperties, and a duplicate check that leaves that record itself
	 * out of the match.
	 */
	@Bean("SettlementHousePropertyUpdateRequestValidator")
	public Function<SettlementHousePropertyUpdateRequest, IValidator> settlementHousePropertyUpdateRequestValidator(Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {

		return settlementHousePropertyUpdateRequest -> {

			ImdgValidationContext<SettlementHousePropertyUpdateRequest> context = new ImdgValidationContext<>();
			context.setValidatedObject(settlementHousePropertyUpdateRequest);

			//Map--------------------------------------------------
			Consumer<String> addImdg = mapName -> context.addImdg( mapName , (Imdg) imdgForValidation.get( mapName ) );

			addImdg.accept("Map_SettlementHouseProperties");
			addImdg.accept("Map_CompanyRoleDictionary");
			addImdg.accept("Map_WorkflowStatusDictionary");
			addImdg.accept("Map_CurrencyCodeDictionary");
			addImdg.accept("Map_Company");
			addImdg.accept("Map_CompanyRoleSet");

			return new ValidatorImpl<>(context,
					//id настроечного объекта должен присутствовать
					IdPresentRule.instance( "id",
							SettlementHousePropertyUpdateRequest::getId, "Map_SettlementHouseProperties" , SettlementHouseProperties.class,
							CompanyErrors.RequiredFieldEmpty, CompanyErrors.CompanyParametersNotFound, true),

					IdPresentRule.instance2( "companyId", SettlementHousePropertyUpdateRequest::getCompanyId,
							"Map_Company", Company.class,
							CompanyErrors.RequiredFieldEmpty, CompanyErrors.CompanyNotFound, true,
							company -> {
								Imdg<CompanyRoleSet> companyRoleSetImdg = context.obtainMap("Map_CompanyRoleSet",
										CompanyRoleSet.class);
								CompanyRoleSet existRole = companyRoleSetImdg.getFirstObjectByFieldValues( Map.of("companyId",
										company.getId(),
										"companyRole", CompanyRole.SETH) );

								//Нельзя добавить ПД к компании, которая не блок расчетов
								if (existRole == null || !WorkflowStatus.Active.equalsByKey( existRole.getWorkflowStatus()) ) {
									return new EnumMessage( CompanyErrors.CompanyHasNoSETHRole,
											company.getShortName());
								}
								return null;
							}
					),

					// Валюта
					DictionaryPresentRule.instance( "currencyCode",
							SettlementHousePropertyUpdateRequest::getCurrencyCode, "Map_CurrencyCodeDictionary", CurrencyCodeDictionary.class,
							CompanyErrors.RequiredFieldEmpty, CompanyErrors.DictionaryNotFound, true),

					// дубли ПД по одной валюте
					new CheckOnDuplicateSHP<>( SettlementHousePropertyUpdateRequest::getId, SettlementHousePropertyUpdateRequest::getCompanyId,
							SettlementHousePropertyUpdateRequest::getCurrencyCode ),

					// рубль допустим только для Sender.Prc
					new CheckCurrencyCodeInSHP<>( SettlementHousePropertyUpdateRequest::getCompanyId, SettlementHousePropertyUpdateRequest::getCurrencyCode )
			);
		};
	}

	/**
	 * Deletion needs only the record map and the company map, because the single rule checks the
	 * record by id and then looks up its company.
	 */
	@Bean("SettlementHousePropertiesDeleteRequestValidator")
	public Function<CommonDeleteRequest, IValidator> settlementHousePropertiesDeleteRequestValidator(Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {

		return deleteRequest -> {

			ImdgValidationContext<CommonDeleteRequest> context = new ImdgValidationContext<>();
			context.setValidatedObject(deleteRequest);

			//Map--------------------------------------------------
			Consumer<String> addImdg = mapName -> context.addImdg( mapName , (Imdg) imdgForValidation.get( mapName ) );

			addImdg.accept("Map_SettlementHouseProperties");
			addImdg.accept("Map_Company");

			return new ValidatorImpl<>(context,
					IdPresentSpecificRule.instance( "id",
							CommonDeleteRequest::getId, "Map_SettlementHouseProperties", SettlementHouseProperties.class,
							CompanyErrors.RequiredFieldEmpty, CompanyErrors.CompanyParametersNotFound, true,
							shp -> {

								// A record without a companyId passes; only a set companyId that
								// is absent from Map_Company fails, with CompanyNotFound carrying
								// that id.
								if (shp.getCompanyId() != null) {
									Company existCompany = context.obtainMap( "Map_Company", Company.class )
											.getSingleObjectByID( shp.getCompanyId() );

									if (existCompany == null) {
										return new EnumMessage(CompanyErrors.CompanyNotFound, shp.getCompanyId());
									}
								}
								return null;
							})
			);
		};
	}

	/**
	 * Rejects a rouble currency unless the company id matches Sender.Prc by id. For example, a
	 * request whose currency CurrencyCode.isRub accepts and whose companyId differs from that
	 * sender's id gets RuCurrencyMayOnlyNKOAOPRC with the currency and company id, while any other
	 * currency passes. It reads no map, only the two request fields.
	 */
	static class CheckCurrencyCodeInSHP<T> implements IValidationRule<ImdgValidationContext<T>> {

		final Function<T, Long> companyIdGetter;
		final Function<T, String> currencyCodeGetter;

		public CheckCurrencyCodeInSHP(Function<T, Long> companyIdGetter, Function<T, String> currencyCodeGetter) {
			this.companyIdGetter = companyIdGetter;
			this.currencyCodeGetter = currencyCodeGetter;
		}

		@Override
		public Optional<EnumMessage> validate(ImdgValidationContext<T> context) {

			T validatedObject = context.getValidatedObject();
			Long companyId = companyIdGetter.apply( validatedObject );
			String currencyCode = currencyCodeGetter.apply( validatedObject );

			if ( CurrencyCode.isRub(currencyCode) && !Sender.Prc.equalsById( companyId ) ) {
				return of( CompanyErrors.RuCurrencyMayOnlyNKOAOPRC, currencyCode, companyId );
			} else {
				return empty();
			}
		}
	}

	/**
	 * Fails when Map_SettlementHouseProperties already holds a record with the request's companyId
	 * and currencyCode. The optional sameObjectGetter supplies the id of the record being updated,
	 * and that record is then left out of the match.
	 */
	static class CheckOnDuplicateSHP<T> implements IValidationRule<ImdgValidationContext<T>> {

		final Function<T, Long> sameObjectGetter;
		final Function<T, Long> companyIdGetter;
		final Function<T, String> currencyCodeGetter;

		/**
		 * Create form: sameObjectGetter stays null, so every matching record is a duplicate.
		 */
		public CheckOnDuplicateSHP(Function<T, Long> companyIdGetter, Function<T, String> currencyCodeGetter) {
			this.sameObjectGetter = null;
			this.companyIdGetter = companyIdGetter;
			this.currencyCodeGetter = currencyCodeGetter;
		}

		/**
		 * Update form: the first getter returns the updated record's own id.
		 */
		public CheckOnDuplicateSHP(Function<T, Long> sameObjectGetter, Function<T, Long> companyIdGetter, Function<T, String> currencyCodeGetter) {

			this.sameObjectGetter = sameObjectGetter;
			this.companyIdGetter = companyIdGetter;
			this.currencyCodeGetter = currencyCodeGetter;
		}

		@Override
		public Optional<EnumMessage> validate(ImdgValidationContext<T> context) {

			T validatedObject = context.getValidatedObject();

			Imdg<SettlementHouseProperties> shpMap = context.obtainMap( "Map_SettlementHouseProperties",
					SettlementHouseProperties.class );

			Long companyId = companyIdGetter.apply(validatedObject);
			String currencyCode = currencyCodeGetter.apply(validatedObject);

			// A null companyId or currencyCode is reported as RequiredFieldEmpty before any query
			// is built, so the predicate never compares against null.
			if (companyId == null) {
				return of( CompanyErrors.RequiredFieldEmpty, "companyId" );
			}

			if (currencyCode == null) {
				return of( CompanyErrors.RequiredFieldEmpty, "currencyCode" );
			}

			// Both fields must match, so a record for the same company in another currency, or for
			// another company in the same currency, is not a duplicate.
			ImdgPredicateBuilder pb = shpMap.predicateBuilder();
			ImdgPredicate query = pb.and( pb.equals("companyId", companyId)
					, pb.equals("currencyCode", currencyCode)
			);

			Collection<SettlementHouseProperties> existSHP = shpMap.getCollectionObjectsByPredicate( query );

			// при обновлении сам изменяемый объект дублем не считается
			Long sameObjectId = sameObjectGetter == null ? null : sameObjectGetter.apply(validatedObject);
			// Example: updating record 7 for company 10 in a given currency, with records 7 and 9
			// matching, finds 9 and reports a duplicate; with only 7 matching, nothing is found.
			// When sameObjectId is null, any match counts.
			boolean hasDuplicate = existSHP.stream()
					.anyMatch( shp -> sameObjectId == null || !sameObjectId.equals( shp.getId() ) );

			// The error carries the currency code and company id for the message.
			return !hasDuplicate ? empty() :
					of( CompanyErrors.CurrencyAlreadyAdded, currencyCode, companyId );
		}
	}
}
