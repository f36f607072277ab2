/*
 * Spring configuration that publishes three request-validator factories for company symbol
 * records: one each for create, update and delete. Each factory is a Function that, per request,
 * builds a new ImdgValidationContext holding the request and the named in-memory data grid maps
 * its rules need. It then wraps that context and an ordered rule list in a ValidatorImpl. The grid
 * map names passed to addImdg must match the map names the rules read, or a rule looks up a map
 * the context was never given. Callers get the validator by bean name and run it themselves.
 */
package ru.tordenor.clearing.company.config.validation;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.platform.dictionary.CompanySymbolDictionary;
import ru.tordenor.clearing.company.error.CompanyErrors;
import ru.tordenor.clearing.company.validation.CompanySymbolOfSymbolNewRequestNotExistRule;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanySymbolNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanySymbolUpdateRequest;
import ru.tordenor.clearing.validation.common.rules.DictionaryPresentRule;
import ru.tordenor.clearing.validation.common.rules.FieldRequiredRule;
import ru.tordenor.clearing.validation.common.rules.IdPresentRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

@Configuration
public class CompanySymbolValidationConfig {

    /**
     * Create-request factory: needs a non-empty companyId pointing at an existing Company and a
     * companySymbol found in the symbol dictionary. CompanySymbolOfSymbolNewRequestNotExistRule
     * adds a further check against the maps registered here.
     */
    @Bean("companySymbolNewRequestValidator")
    public Function<CompanySymbolNewRequest, IValidator> companySymbolNewRequestValidator(
            Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return companySymbolNewRequest -> {
            // A new context is built on every call, so one request's validated object never leaks
            // into another's validation, even though the bean itself is a singleton.
            ImdgValidationContext<CompanySymbolNewRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(companySymbolNewRequest);

            // Copies a grid from the injected map into the context under the same name; a name
            // missing from the injected map passes null to the context, since Map.get returns null
            // for an absent key.
            Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            addImdg.accept("Map_CompanySymbols");
            addImdg.accept("Map_CompanySymbolDictionary");
            addImdg.accept("Map_Company");

            // Both companyId rules use RequiredFieldEmpty for a missing value; IdPresentRule then
            // reports CompanyNotFound when the id is absent from Map_Company.
            return new ValidatorImpl(context,
                    FieldRequiredRule.instance(
                            "companyId",
                            CompanySymbolNewRequest::getCompanyId,
                            CompanyErrors.RequiredFieldEmpty
                    ),
                    IdPresentRule.instance(
                            "companyId",
                            CompanySymbolNewRequest::getCompanyId,
                            "Map_Company",
                            Company.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.CompanyNotFound
                    ),
                    DictionaryPresentRule.instance(
                            "companySymbol",
                            CompanySymbolNewRequest::getCompanySymbol,
                            "Map_CompanySymbolDictionary",
                            CompanySymbolDictionary.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.DictionaryNotFound,
                            false
                    ),
                    new CompanySymbolOfSymbolNewRequestNotExistRule()
            );
        };
    }

    /**
     * Update-request factory: the record being updated must exist in Map_CompanySymbols, and its
     * symbol type may not be changed.
     */
    @Bean("companySymbolUpdateRequestValidator")
    public Function<CompanySymbolUpdateRequest, IValidator> companySymbolUpdateRequestValidator(
            Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        // The callback below reads the request back through context.getValidatedObject(), which is
        // the same object set on the next line.
        return companySymbolUpdateRequest -> {
            ImdgValidationContext<CompanySymbolUpdateRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(companySymbolUpdateRequest);
            Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            addImdg.accept("Map_CompanySymbols");
            addImdg.accept("Map_CompanySymbolDictionary");
            addImdg.accept("Map_Company");
            return new ValidatorImpl(context,
                    IdPresentRule.instance(
                            "id",
                            CompanySymbolUpdateRequest::getId,
                            "Map_CompanySymbols",
                            CompanySymbols.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.CompanyInfoNotFound,
                            existSymbol -> {
                                // The assertion runs only when the JVM starts with assertions
                                // enabled; it checks that the record IdPresentRule found carries
                                // the requested id.
                                assert existSymbol.getId().equals(context.getValidatedObject().getId());
                                // Leaving companySymbol out of the update counts as not changing
                                // it, so the comparison below is skipped.
                                if (context.getValidatedObject().getCompanySymbol() == null) {
                                    return null;
                                }
                                // Example: stored symbol "A" with requested "A" gives null, no
                                // error; requested "B" gives EditCompanySymbols, because the
                                // symbol of an existing record is fixed once created.
                                return existSymbol.getCompanySymbol().equals(context.getValidatedObject().getCompanySymbol()) ? null :
                                        CompanyErrors.EditCompanySymbols;
                            }
                    ),
                    FieldRequiredRule.instance(
                            "companyId",
                            CompanySymbolUpdateRequest::getCompanyId,
                            CompanyErrors.RequiredFieldEmpty
                    ),
                    IdPresentRule.instance(
                            "companyId",
                            CompanySymbolUpdateRequest::getCompanyId,
                            "Map_Company",
                            Company.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.CompanyNotFound
                    ),
                    DictionaryPresentRule.instance(
                            "companySymbol",
                            CompanySymbolUpdateRequest::getCompanySymbol,
                            "Map_CompanySymbolDictionary",
                            CompanySymbolDictionary.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.DictionaryNotFound,
                            false
                    )
            );
        };
    }

    /**
     * Delete-request factory: the id must name an existing symbol record, and that record's owning
     * company must still exist in Map_Company.
     */
    @Bean("companySymbolDeleteRequestValidator")
    public Function<CommonDeleteRequest, IValidator> companySymbolDeleteRequestValidator(
            Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return companySymbolDeleteRequest -> {
            ImdgValidationContext<CommonDeleteRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(companySymbolDeleteRequest);
            Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            // Map_Company must be registered here because the callback below fetches it from the
            // context by this exact name.
            addImdg.accept("Map_Company");
            addImdg.accept("Map_DocumentTypeDictionary");
            addImdg.accept("Map_CompanySymbols");
            return new ValidatorImpl(context,
                    IdPresentRule.instance(
                            "id",
                            CommonDeleteRequest::getId,
                            "Map_CompanySymbols",
                            CompanySymbols.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.RecordNotFound,
                            companySymbol -> {
                                // Looks up the symbol's companyId in the company grid; the typed
                                // map is obtained from the context rather than from the injected
                                // map, so only registered grids are reachable.
                                Imdg<Company> companyImdg = context.obtainMap("Map_Company", Company.class);
                                Company company = companyImdg.getSingleObjectByID(companySymbol.getCompanyId());
                                // A symbol whose company is gone yields CompanyNotFound rather
                                // than RecordNotFound, so the caller can tell the two failures
                                // apart.
                                if (company == null) {
                                    return CompanyErrors.CompanyNotFound;
                                }
                                return null;
                            }
                    )
            );
        };
    }

}
