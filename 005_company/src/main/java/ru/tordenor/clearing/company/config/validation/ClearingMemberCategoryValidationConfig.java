/*
 * Supplies validator factories for create, update and delete requests on clearing member
 * categories. Each bean is a function that builds a fresh ImdgValidationContext for every request.
 * The context holds the request and the grid maps its rules read, taken by name from the shared
 * imdgForValidation map. The function then wraps the context and an ordered list of rules in a
 * ValidatorImpl. Create checks the company id and the category dictionary code. Update checks the
 * category id, that the category's company exists and is Active, and the dictionary code. Delete
 * checks only the category id.
 */
package ru.tordenor.clearing.company.config.validation;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.platform.dictionary.ClearingCategoryDictionary;
import ru.tordenor.clearing.company.error.CompanyErrors;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ClearingMemberCategoryNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ClearingMemberCategoryUpdateRequest;
import ru.tordenor.clearing.validation.common.rules.DictionaryPresentRule;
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
public class ClearingMemberCategoryValidationConfig {

    @Bean("clearingMemberCategoryNewRequestValidator")
    public Function<ClearingMemberCategoryNewRequest, IValidator> clearingMemberCategoryNewRequestValidator(final Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return clearingMemberCategoryNewRequest -> {
            // A new context on every call keeps one request's object and maps separate from
            // another request's validation.
            final ImdgValidationContext<ClearingMemberCategoryNewRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(clearingMemberCategoryNewRequest);

            // A name missing from imdgForValidation makes get return null, and that null is passed
            // to the context unchanged.
            final Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));

            // The registered names must cover every map that the rules below look up by name.
            addImdg.accept("Map_Company");
            addImdg.accept("Map_ClearingCategoryDictionary");

            // The company reference is checked first, then the clearingMemberCategory code against
            // the dictionary map.
            return new ValidatorImpl<>(context,
                    IdPresentSpecificRule.instance("companyId",
                            ClearingMemberCategoryNewRequest::getCompanyId,
                            "Map_Company",
                            Company.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.CompanyNotFound),
                    DictionaryPresentRule.instance("clearingMemberCategory",
                            ClearingMemberCategoryNewRequest::getClearingMemberCategory,
                            "Map_ClearingCategoryDictionary",
                            ClearingCategoryDictionary.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.DictionaryNotFound)
            );
        };
    }

    @Bean("clearingMemberCategoryUpdateRequestValidator")
    public Function<ClearingMemberCategoryUpdateRequest, IValidator> clearingMemberCategoryUpdateRequestValidator(final Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return clearingMemberCategoryUpdateRequest -> {
            final ImdgValidationContext<ClearingMemberCategoryUpdateRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(clearingMemberCategoryUpdateRequest);

            // The update registers Map_ClearingMemberCategory for the id rule and Map_Company for
            // the extra check, which reads it through obtainMap.
            final Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));

            addImdg.accept("Map_Company");
            addImdg.accept("Map_ClearingCategoryDictionary");
            addImdg.accept("Map_ClearingMemberCategory");

            return new ValidatorImpl<>(context,
                    IdPresentSpecificRule.instance("id",
                            ClearingMemberCategoryUpdateRequest::getId,
                            "Map_ClearingMemberCategory",
                            ClearingMemberCategory.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.CategoryNotFound,
                            // the category's company must exist and be active
                            clearingMemberCategory -> {
                                // The argument is a ClearingMemberCategory, not the update
                                // request, so the company id checked comes from that category
                                // object rather than from the request.
                                final Imdg<Company> companyImdg = context.obtainMap("Map_Company", Company.class);
                                final Company company = companyImdg.getSingleObjectByID(clearingMemberCategory.getCompanyId());
                                // A company id that points to no company fails with
                                // CompanyNotFound and carries that id.
                                if (company == null) {
                                    return new EnumMessage(CompanyErrors.CompanyNotFound, clearingMemberCategory.getCompanyId());
                                }
                                // Compares the company's status with Active's key, calling equals
                                // on the constant so that a null status counts as not active
                                // instead of throwing; any other status yields CompanyDisabled
                                // with the company's short name.
                                if (!WorkflowStatus.Active.getKey().equals(company.getWorkflowStatus())) {
                                    return new EnumMessage(CompanyErrors.CompanyDisabled, company.getShortName());
                                }

                                // null tells the rule that this extra check passed.
                                return null;
                            }

                            ),
                    DictionaryPresentRule.instance("clearingMemberCategory",
                            ClearingMemberCategoryUpdateRequest::getClearingMemberCategory,
                            "Map_ClearingCategoryDictionary",
                            ClearingCategoryDictionary.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.DictionaryNotFound,
                            false)
            );
        };
    }

    /**
     * Delete registers only the category map: the plain id rule confirms the record exists and
     * makes no company check.
     */
    @Bean("clearingMemberCategoryDeleteRequestValidator")
    public Function<CommonDeleteRequest, IValidator> clearingMemberCategoryDeleteRequestValidator(final Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return clearingMemberCategoryDeleteRequest -> {
            final ImdgValidationContext<CommonDeleteRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(clearingMemberCategoryDeleteRequest);

            final Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));

            addImdg.accept("Map_ClearingMemberCategory");

            // CategoryNotFound is the error when the id points to no stored category; an empty id
            // reports RequiredFieldEmpty.
            return new ValidatorImpl<>(context,
                    IdPresentRule.instance("id",
                            CommonDeleteRequest::getId,
                            "Map_ClearingMemberCategory",
                            ClearingMemberCategory.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.CategoryNotFound)
            );
        };
    }
}
