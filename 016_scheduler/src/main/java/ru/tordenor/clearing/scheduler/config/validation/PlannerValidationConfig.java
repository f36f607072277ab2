/*
 * Defines three Spring beans that each turn a planner request into a ready IValidator: one for new
 * requests, one for updates and one for deletes. Each bean receives the shared imdgForValidation
 * map once at startup and returns a function. Every call of that function builds a fresh
 * ImdgValidationContext, puts the request in it, registers the IMDG maps its rules name, and wraps
 * the context and the rule list in a ValidatorImpl. Nothing is kept between calls except the
 * shared map of IMDG handles, so each validator belongs to a single request.
 */
package ru.tordenor.clearing.scheduler.config.validation;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.scheduler.Planner;
import ru.zennonia.classes.statics.data.security.Security;
import ru.zennonia.platform.dictionary.SessionTypeDictionary;
import ru.zennonia.platform.dictionary.TaskDictionary;
import ru.zennonia.platform.dictionary.TaskStatusDictionary;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.PlannerNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.PlannerUpdateRequest;
import ru.tordenor.clearing.scheduler.error.ValidationError;
import ru.tordenor.clearing.validation.common.rules.DateNotBeforeRule;
import ru.tordenor.clearing.validation.common.rules.DictionaryPresentRule;
import ru.tordenor.clearing.validation.common.rules.EnumPresentRule;
import ru.tordenor.clearing.validation.common.rules.IdPresentRule;
import ru.tordenor.clearing.validation.common.rules.TimeNotBeforeRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

@Configuration
public class PlannerValidationConfig {

    /**
     * Returns a factory rather than a validator, so each request gets its own context and rule set
     * instead of sharing one.
     */
    @Bean("plannerNewRequestValidator")
    public Function<PlannerNewRequest, IValidator> plannerNewRequestValidator(
            Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        // Runs once per request; the context is local to this call, so concurrent requests never
        // see each other's validated object.
        return plannerNewRequest -> {
            ImdgValidationContext<PlannerNewRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(plannerNewRequest);
            // Each map key passed to a rule below must be registered here under the same string.
            // It must also be a key of imdgForValidation, since Map.get gives null for an absent
            // key.
            Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            // Five maps are registered, one per dictionary or id rule below; Map_Planner is left
            // out because no rule in this list checks a planner id.
            addImdg.accept("Map_TaskDictionary");
            addImdg.accept("Map_SessionTypeDictionary");
            addImdg.accept("Map_TaskStatusDictionary");
            addImdg.accept("Map_Company");
            addImdg.accept("Map_Security");

            // Rules are passed to ValidatorImpl in this order. The taskTime rule receives the
            // clearing-date getter besides its own getter. The company and security rules also
            // take a function that returns null when the found record's workflow status matches
            // Active by key, and otherwise returns the matching not-active error.
            return new ValidatorImpl(context,
                    DictionaryPresentRule.instance("task",
                            PlannerNewRequest::getTask, "Map_TaskDictionary", TaskDictionary.class, ValidationError.EmptyRequiredValue, ValidationError.WrongDictionaryValue),
                    DateNotBeforeRule.instance("clearingDate",
                            PlannerNewRequest::getClearingDate, ValidationError.EmptyRequiredValue, ValidationError.TaskForPastDate),
                    TimeNotBeforeRule.instance("taskTime",
                            PlannerNewRequest::getTaskTime, ValidationError.EmptyRequiredValue, ValidationError.TaskForPastTime, true,
                            PlannerNewRequest::getClearingDate),
                    EnumPresentRule.instance("section",
                            PlannerNewRequest::getSection, Section.values(), false, ValidationError.WrongDictionaryValue, ValidationError.EmptyRequiredValue),
                    DictionaryPresentRule.instance("sessionType",
                            PlannerNewRequest::getSessionType, "Map_SessionTypeDictionary", SessionTypeDictionary.class, ValidationError.EmptyRequiredValue, ValidationError.WrongDictionaryValue, false),
                    DictionaryPresentRule.instance("taskStatus",
                            PlannerNewRequest::getTaskStatus, "Map_TaskStatusDictionary", TaskStatusDictionary.class, ValidationError.EmptyRequiredValue, ValidationError.WrongDictionaryValue),
                    IdPresentRule.instance("companyId", PlannerNewRequest::getCompanyId,
                            "Map_Company", Company.class, ValidationError.EmptyRequiredValue, ValidationError.CompanyNotFound, false,
                            company -> WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus()) ? null : ValidationError.CompanyNotActive),
                    IdPresentRule.instance("securityId", PlannerNewRequest::getSecurityId,
                            "Map_Security", Security.class, ValidationError.EmptyRequiredValue, ValidationError.SecurityNotFound, false,
                            security -> WorkflowStatus.Active.equalsByKey(security.getWorkflowStatus()) ? null : ValidationError.SecurityNotActive));
        };
    }

    /**
     * Same per-request factory shape as the new-request bean, but for changes to an existing
     * planner record.
     */
    @Bean("plannerUpdateRequestValidator")
    public Function<PlannerUpdateRequest, IValidator> plannerUpdateRequestValidator(
            Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return plannerUpdateRequest -> {
            ImdgValidationContext<PlannerUpdateRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(plannerUpdateRequest);
            Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            addImdg.accept("Map_TaskDictionary");
            addImdg.accept("Map_SessionTypeDictionary");
            // Map_Planner is needed here because the first rule looks the update's id up in that
            // map, with RecordNotFound as its error.
            addImdg.accept("Map_Planner");
            addImdg.accept("Map_TaskStatusDictionary");
            addImdg.accept("Map_Company");
            addImdg.accept("Map_Security");

            // Compared with the new-request list, the id rule comes first. The task, taskStatus
            // and clearingDate rules take an extra trailing false, and the taskTime rule gets
            // false where the new list passes true; the checked fields are otherwise the same.
            return new ValidatorImpl(context,
                    IdPresentRule.instance("id", PlannerUpdateRequest::getId,
                            "Map_Planner", Planner.class, ValidationError.EmptyRequiredValue, ValidationError.RecordNotFound),
                    DictionaryPresentRule.instance("task",
                            PlannerUpdateRequest::getTask, "Map_TaskDictionary", TaskDictionary.class, ValidationError.EmptyRequiredValue, ValidationError.WrongDictionaryValue, false),
                    TimeNotBeforeRule.instance("taskTime",
                            PlannerUpdateRequest::getTaskTime, ValidationError.EmptyRequiredValue, ValidationError.TaskForPastTime, false,
                            PlannerUpdateRequest::getClearingDate),
                    DateNotBeforeRule.instance("clearingDate",
                            PlannerUpdateRequest::getClearingDate, ValidationError.EmptyRequiredValue, ValidationError.TaskForPastDate, false),
                    EnumPresentRule.instance("section",
                            PlannerUpdateRequest::getSection, Section.values(), false, ValidationError.WrongDictionaryValue, ValidationError.EmptyRequiredValue),
                    DictionaryPresentRule.instance("sessionType",
                            PlannerUpdateRequest::getSessionType, "Map_SessionTypeDictionary", SessionTypeDictionary.class, ValidationError.EmptyRequiredValue, ValidationError.WrongDictionaryValue, false),
                    DictionaryPresentRule.instance("taskStatus",
                            PlannerUpdateRequest::getTaskStatus, "Map_TaskStatusDictionary", TaskStatusDictionary.class, ValidationError.EmptyRequiredValue, ValidationError.WrongDictionaryValue, false),
                    IdPresentRule.instance("companyId", PlannerUpdateRequest::getCompanyId,
                            "Map_Company", Company.class, ValidationError.EmptyRequiredValue, ValidationError.CompanyNotFound, false,
                            company -> WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus()) ? null : ValidationError.CompanyNotActive),
                    IdPresentRule.instance("securityId", PlannerUpdateRequest::getSecurityId,
                            "Map_Security", Security.class, ValidationError.EmptyRequiredValue, ValidationError.SecurityNotFound, false,
                            security -> WorkflowStatus.Active.equalsByKey(security.getWorkflowStatus()) ? null : ValidationError.SecurityNotActive));
        };
    }

    /**
     * Delete requests use the shared CommonDeleteRequest type, so only the id is checked: it must
     * be present and must name a record in Map_Planner.
     */
    @Bean("plannerDeleteRequestValidator")
    public Function<CommonDeleteRequest, IValidator> plannerDeleteRequestValidator(
            Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return plannerDeleteRequest -> {
            ImdgValidationContext<CommonDeleteRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(plannerDeleteRequest);
            Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            // One map suffices because the single rule below reads only Map_Planner.
            addImdg.accept("Map_Planner");

            return new ValidatorImpl(context,
                    IdPresentRule.instance("id", CommonDeleteRequest::getId,
                            "Map_Planner", Planner.class, ValidationError.EmptyRequiredValue, ValidationError.RecordNotFound));
        };
    }

}
