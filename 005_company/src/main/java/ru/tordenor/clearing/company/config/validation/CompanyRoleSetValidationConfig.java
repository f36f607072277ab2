/*
 * Supplies validator factories for creating, updating and deleting company role sets. Each is a
 * function that builds a fresh ImdgValidationContext for every request, registers the grid maps
 * its rules read from the shared imdgForValidation map, and returns a ValidatorImpl with its rules
 * in a fixed order. Create checks the company id and the role and workflow-status dictionary
 * codes. Update first checks the role set id, then makes the same three checks. Delete checks the
 * role set id and, when the stored role set names a company, that the company still exists. These
 * bean names start with a capital letter, so injecting them by name needs that exact spelling.
 */
package ru.tordenor.clearing.company.config.validation;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanyRoleSet;
import ru.zennonia.platform.dictionary.CompanyRoleDictionary;
import ru.zennonia.platform.dictionary.WorkflowStatusDictionary;
import ru.tordenor.clearing.company.error.CompanyErrors;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyRoleSetNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyRoleSetUpdateRequest;
import ru.tordenor.clearing.validation.common.rules.DictionaryPresentRule;
import ru.tordenor.clearing.validation.common.rules.IdPresentRule;
import ru.tordenor.clearing.validation.common.rules.specific.IdPresentSpecificRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

@Configuration
public class CompanyRoleSetValidationConfig {

    @Bean("CompanyRoleSetNewRequestValidator")
    public Function<CompanyRoleSetNewRequest, IValidator> companyRoleSetNewRequestValidator(final Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return companyRoleSetNewRequest -> {
            // Each call gets its own context, so the validated object set here belongs to this
            // request alone.
            final ImdgValidationContext<CompanyRoleSetNewRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(companyRoleSetNewRequest);

            // A name missing from imdgForValidation yields null from get, which is passed to the
            // context as is.
            final Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));

            // Three maps are registered, one for each rule below: role dictionary, status
            // dictionary and companies.
            addImdg.accept("Map_CompanyRoleDictionary");
            addImdg.accept("Map_WorkflowStatusDictionary");
            addImdg.accept("Map_Company");

            // Each rule ends with a boolean; the workflowStatus rule is the only one given false,
            // so it is configured differently from the company and role checks.
            return new ValidatorImpl<>(context,
                    IdPresentRule.instance("companyId",
                            CompanyRoleSetNewRequest::getCompanyId,
                            "Map_Company",
                            Company.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.CompanyNotFound,
                            true),
                    DictionaryPresentRule.instance("companyRole",
                            CompanyRoleSetNewRequest::getCompanyRole,
                            "Map_CompanyRoleDictionary",
                            CompanyRoleDictionary.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.DictionaryNotFound,
                            true),
                    DictionaryPresentRule.instance("workflowStatus",
                            CompanyRoleSetNewRequest::getWorkflowStatus,
                            "Map_WorkflowStatusDictionary",
                            WorkflowStatusDictionary.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.DictionaryNotFound,
                            false)
            );
        };
    }

    @Bean("CompanyRoleSetUpdateRequestValidator")
    public Function<CompanyRoleSetUpdateRequest, IValidator> companyRoleSetUpdateRequestValidator(final Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return companyRoleSetUpdateRequest -> {
            final ImdgValidationContext<CompanyRoleSetUpdateRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(companyRoleSetUpdateRequest);

            // Same lookup as in the create validator; names absent from the shared map are passed
            // on as null.
            final Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));

            // Update adds Map_CompanyRoleSet so the id rule can find the record being changed; an
            // id that matches no record reports RecordNotFound.
            addImdg.accept("Map_CompanyRoleSet");
            addImdg.accept("Map_CompanyRoleDictionary");
            addImdg.accept("Map_WorkflowStatusDictionary");
            addImdg.accept("Map_Company");

            // Rules are listed with the record id first, then companyId, companyRole and
            // workflowStatus; only workflowStatus again gets false as its last argument.
            return new ValidatorImpl<>(context,
                    IdPresentRule.instance("id",
                            CompanyRoleSetUpdateRequest::getId,
                            "Map_CompanyRoleSet",
                            CompanyRoleSet.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.RecordNotFound,
                            true),
                    IdPresentRule.instance("companyId",
                            CompanyRoleSetUpdateRequest::getCompanyId,
                            "Map_Company",
                            Company.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.CompanyNotFound,
                            true),
                    DictionaryPresentRule.instance("companyRole",
                            CompanyRoleSetUpdateRequest::getCompanyRole,
                            "Map_CompanyRoleDictionary",
                            CompanyRoleDictionary.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.DictionaryNotFound,
                            true),
                    DictionaryPresentRule.instance("workflowStatus",
                            CompanyRoleSetUpdateRequest::getWorkflowStatus,
                            "Map_WorkflowStatusDictionary",
                            WorkflowStatusDictionary.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.DictionaryNotFound,
                            false)
            );
        };
    }

    /**
     * Delete uses the shared CommonDeleteRequest type and returns a validator built on it.
     */
    @Bean("CompanyRoleSetDeleteRequestValidator")
    public Function<CommonDeleteRequest, IValidator> companyRoleSetDeleteRequestValidator(final Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return deleteRequest -> {
            final ImdgValidationContext<CommonDeleteRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(deleteRequest);

            final Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));

            addImdg.accept("Map_CompanyRoleSet");
            // Map_Company is registered as well because the extra check below reads it through
            // obtainMap.
            addImdg.accept("Map_Company");

            return new ValidatorImpl<>(context,
                    IdPresentSpecificRule.instance("id",
                            CommonDeleteRequest::getId,
                            "Map_CompanyRoleSet",
                            CompanyRoleSet.class,
                            CompanyErrors.RequiredFieldEmpty,
                            CompanyErrors.RecordNotFound,
                            true,
                            // a referenced company must still exist
                            crs -> {
                                // A role set with no company id skips the company lookup and
                                // passes this check.
                                if (crs.getCompanyId() != null) {
                                    final Company existCompany = context.obtainMap("Map_Company", Company.class).getSingleObjectByID(crs.getCompanyId());

                                    // Only an absent company fails here; unlike the category
                                    // update check, the company's workflow status is not examined.
                                    if (existCompany == null) {
                                        return new EnumMessage(CompanyErrors.CompanyNotFound, crs.getCompanyId());
                                    }
                                }
                                // null tells the rule that the extra check passed, so only the id
                                // rule's own result decides the outcome.
                                return null;
                            })
            );
        };
    }
}
