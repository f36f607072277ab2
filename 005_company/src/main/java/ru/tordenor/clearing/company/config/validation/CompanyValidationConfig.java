/*
 * Spring configuration exposing validator factories for company requests: create, update, delete
 * and company-info update. Each bean is a Function that, per incoming request, creates an
 * ImdgValidationContext, places the request in it and registers the named grid maps its rules
 * consult. It then returns a ValidatorImpl over that context and a fixed list of rules. Rules come
 * from shared building blocks: required-field checks, id lookups in a grid and dictionary lookups.
 * Optional callbacks on these add custom checks and return an error or null for success. Map names
 * registered with addImdg must match the map names the rules reference.
 */
package ru.tordenor.clearing.company.config.validation;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.platform.dictionary.AllowedDictionary;
import ru.zennonia.platform.dictionary.CompanySymbolDictionary;
import ru.zennonia.platform.dictionary.CorporationSoleTypeDictionary;
import ru.zennonia.platform.dictionary.CountryCodeDictionary;
import ru.zennonia.platform.dictionary.LegalKindDictionary;
import ru.zennonia.platform.dictionary.OrganizationTypeDictionary;
import ru.zennonia.platform.dictionary.WorkflowStatusDictionary;
import ru.tordenor.clearing.company.error.CompanyErrors;
import ru.tordenor.clearing.company.validation.CompanySymbolNotExistRule;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyInfoUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyNewRequest;
import ru.tordenor.clearing.validation.common.rules.DictionaryPresentRule;
import ru.tordenor.clearing.validation.common.rules.FieldRequiredRule;
import ru.tordenor.clearing.validation.common.rules.IdPresentRule;
import ru.tordenor.clearing.validation.common.rules.specific.IdPresentSpecificRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

@Configuration
public class CompanyValidationConfig {

    /**
     * Create factory: shortName must be non-blank, companySymbol and companySymbolValue must be
     * present, workflowStatus and companySymbol must exist in their dictionaries, and
     * CompanySymbolNotExistRule adds a check against the registered symbol maps.
     */
    @Bean("companyNewRequestValidator")
    public Function<CompanyNewRequest, IValidator> companyNewRequestValidator(
            Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return companyNewRequest -> {
            ImdgValidationContext<CompanyNewRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(companyNewRequest);

            // Registers grids under the same names the rules read; each name is looked up in the
            // injected map, and a missing name hands null to the context.
            Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            addImdg.accept("Map_CompanySymbols");
            addImdg.accept("Map_CompanySymbolDictionary");
            addImdg.accept("Map_WorkflowStatusDictionary");
            addImdg.accept("Map_Company");

            // FieldRequiredRule is given both a presence check and a callback for shortName, so a
            // value made only of whitespace still fails as RequiredFieldEmpty.
            return new ValidatorImpl(context,
                    FieldRequiredRule.instance(
                            "shortName",
                            CompanyNewRequest::getShortName,
                            CompanyErrors.RequiredFieldEmpty,
                            shortName -> {
                                // StringUtils.isBlank treats null, "" and whitespace-only strings
                                // alike: "   " returns RequiredFieldEmpty, while " Acme " passes
                                // and returns null.
                                if (StringUtils.isBlank(shortName)) {
                                    return CompanyErrors.RequiredFieldEmpty;
                                }
                                return null;
                            }
                            ),
                    FieldRequiredRule.instance(
                            "companySymbol",
                            CompanyNewRequest::getCompanySymbol,
                            CompanyErrors.RequiredFieldEmpty
                    ),
                    FieldRequiredRule.instance(
                            "companySymbolValue",
                            CompanyNewRequest::getCompanySymbolValue,
                            CompanyErrors.RequiredFieldEmpty
                    ),
                    DictionaryPresentRule.instance(
                            "workflowStatus",
                            CompanyNewRequest::getWorkflowStatus,
                            "Map_WorkflowStatusDictionary",
                            WorkflowStatusDictionary.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.DictionaryNotFound
                    ),
                    DictionaryPresentRule.instance(
                            "companySymbol",
                            CompanyNewRequest::getCompanySymbol,
                            "Map_CompanySymbolDictionary",
                            CompanySymbolDictionary.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.DictionaryNotFound
                    ),
                    new CompanySymbolNotExistRule()
            );
        };
    }

    /**
     * Update factory: typed on CompanyNewRequest, requires id, a non-blank shortName and a
     * workflowStatus known to the status dictionary; unlike create, it does not check the company
     * symbol.
     */
    @Bean("companyUpdateRequestValidator")
    public Function<CompanyNewRequest, IValidator> companyUpdateRequestValidator(
            Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return companyNewRequest -> {
            ImdgValidationContext<CompanyNewRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(companyNewRequest);

            Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            // Map_CompanySymbols is not registered here because no rule below reads it.
            addImdg.accept("Map_CompanySymbolDictionary");
            addImdg.accept("Map_WorkflowStatusDictionary");
            addImdg.accept("Map_Company");

            // Each check below is built fresh per request, so the callbacks see only this
            // request's values.
            return new ValidatorImpl(context,
                    FieldRequiredRule.instance(
                            "id",
                            CompanyNewRequest::getId,
                            CompanyErrors.RequiredFieldEmpty
                    ),
                    FieldRequiredRule.instance(
                            "shortName",
                            CompanyNewRequest::getShortName,
                            CompanyErrors.RequiredFieldEmpty,
                            shortName -> {
                                // Same blank rule as on create: a shortName of "\t" is rejected,
                                // so an update cannot blank out the company's name.
                                if (StringUtils.isBlank(shortName)) {
                                    return CompanyErrors.RequiredFieldEmpty;
                                }
                                return null;
                            }
                    ),
                    FieldRequiredRule.instance(
                            "workflowStatus",
                            CompanyNewRequest::getWorkflowStatus,
                            CompanyErrors.RequiredFieldEmpty
                    ),
                    DictionaryPresentRule.instance(
                            "workflowStatus",
                            CompanyNewRequest::getWorkflowStatus,
                            "Map_WorkflowStatusDictionary",
                            WorkflowStatusDictionary.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.DictionaryNotFound
                    )
            );
        };
    }

    /**
     * Delete factory: the id must name an existing Company, and IdPresentSpecificRule's callback
     * then refuses companies that are not active.
     */
    @Bean("CompanyDeleteRequestValidator")
    public Function<CommonDeleteRequest, IValidator> companyDeleteRequestValidator(
            Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return companyDeleteRequest -> {
            ImdgValidationContext<CommonDeleteRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(companyDeleteRequest);

            Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));

            // Only Map_Company is needed, because both the id lookup and the status check use the
            // company record found there.
            addImdg.accept("Map_Company");

            // The callback receives the Company that was found, so an id missing from the map
            // never reaches the status check.
            return new ValidatorImpl(context,
                    IdPresentSpecificRule.instance(
                            "id",
                            CommonDeleteRequest::getId,
                            "Map_Company",
                            Company.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.CompanyNotFound,
                            company -> {
                                // Compares the stored status string with the Active enum key; any
                                // other status, such as a disabled one, blocks deletion.
                                if (!WorkflowStatus.Active.getKey().equals(company.getWorkflowStatus())) {
                                    // EnumMessage carries the company's shortName as a parameter
                                    // of CompanyDisabled, so the error can name the company.
                                    return new EnumMessage(CompanyErrors.CompanyDisabled, company.getShortName());
                                }
                                return null;
                            }
                    )
            );
        };
    }

    /**
     * Company-info update factory: the id must name an existing Company, and each coded field that
     * is filled in must be found in its dictionary; residence is checked against the same
     * country-code dictionary as CountryCode.
     */
    @Bean("CompanyInfoUpdateRequestValidator")
    public Function<CompanyInfoUpdateRequest, IValidator> companyInfoUpdateRequestValidator(
            Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return companyDeleteRequest -> {
            ImdgValidationContext<CompanyInfoUpdateRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(companyDeleteRequest);

            Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));

            // Registers the company grid and every dictionary map the rules below consult, by the
            // exact names the rules use.
            addImdg.accept("Map_Company");
            addImdg.accept("Map_WorkflowStatusDictionary");
            addImdg.accept("Map_CompanySymbolDictionary");
            addImdg.accept("Map_CorporationSoleTypeDictionary");
            addImdg.accept("Map_CountryCodeDictionary");
            addImdg.accept("Map_AllowedDictionary");
            addImdg.accept("Map_LegalKindDictionary");
            addImdg.accept("Map_LegalKindDictionary");
            addImdg.accept("Map_OrganizationTypeDictionary");

            // The dictionary rules here pass an extra false argument that the create-request
            // dictionary rules omit; the Company id check comes first in the list.
            return new ValidatorImpl(context,
                    IdPresentRule.instance(
                            "id",
                            CompanyInfoUpdateRequest::getId,
                            "Map_Company",
                            Company.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.CompanyNotFound
                    ),
                    DictionaryPresentRule.instance(
                            "CorporationSoleType",
                            CompanyInfoUpdateRequest::getCorporationSoleType,
                            "Map_CorporationSoleTypeDictionary",
                            CorporationSoleTypeDictionary.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.DictionaryNotFound,
                            false
                    ),
                    DictionaryPresentRule.instance(
                            "CountryCode",
                            CompanyInfoUpdateRequest::getCountryCode,
                            "Map_CountryCodeDictionary",
                            CountryCodeDictionary.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.DictionaryNotFound,
                            false
                    ),
                    DictionaryPresentRule.instance(
                            "ProfessionalSign",
                            CompanyInfoUpdateRequest::getProfessionalSign,
                            "Map_AllowedDictionary",
                            AllowedDictionary.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.DictionaryNotFound,
                            false
                    ),
                    DictionaryPresentRule.instance(
                            "legalKind",
                            CompanyInfoUpdateRequest::getLegalKind,
                            "Map_LegalKindDictionary",
                            LegalKindDictionary.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.DictionaryNotFound,
                            false
                    ),
                    DictionaryPresentRule.instance(
                            "organizationType",
                            CompanyInfoUpdateRequest::getOrganizationType,
                            "Map_OrganizationTypeDictionary",
                            OrganizationTypeDictionary.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.DictionaryNotFound,
                            false
                    ),
                    DictionaryPresentRule.instance(
                            "residence",
                            CompanyInfoUpdateRequest::getResidence,
                            "Map_CountryCodeDictionary",
                            CountryCodeDictionary.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.DictionaryNotFound,
                            false
                    )
            );
        };
    }
}
