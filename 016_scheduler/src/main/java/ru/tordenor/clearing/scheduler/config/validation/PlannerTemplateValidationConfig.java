/*
 * Defines validator factories for creating, updating and deleting planner templates. Each bean is
 * a Function that, for every request, builds a new ImdgValidationContext holding the request and
 * the named grid maps its rules read, then returns a ValidatorImpl with those rules. Creation
 * checks the task, task status and session type against dictionaries and the section against the
 * Section enum. It also checks the company and security ids against their maps, with an
 * Active-status check on each. Update adds an existence check on the template id; delete checks
 * only that id.
 */
package ru.tordenor.clearing.scheduler.config.validation;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.scheduler.PlannerTemplate;
import ru.zennonia.classes.statics.data.security.Security;
import ru.zennonia.platform.dictionary.SessionTypeDictionary;
import ru.zennonia.platform.dictionary.TaskDictionary;
import ru.zennonia.platform.dictionary.TaskStatusDictionary;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.PlannerTemplateNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.PlannerTemplateUpdateRequest;
import ru.tordenor.clearing.scheduler.error.ValidationError;
import ru.tordenor.clearing.validation.common.rules.DictionaryPresentRule;
import ru.tordenor.clearing.validation.common.rules.EnumPresentRule;
import ru.tordenor.clearing.validation.common.rules.IdPresentRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

@Configuration
public class PlannerTemplateValidationConfig {

  @Bean("plannerTemplateNewRequestValidator")
  public Function<PlannerTemplateNewRequest, IValidator> plannerNewRequestValidator(
      final Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {

    // Because the context is built inside the function, it belongs to one request only, and
    // concurrent validations share no state.
    return plannerNewRequest -> {
      ImdgValidationContext<PlannerTemplateNewRequest> context = new ImdgValidationContext<>();
      context.setValidatedObject(plannerNewRequest);
      // Grids come from the injected map by name, and Map.get returns null for an unknown name, so
      // each key registered here must be present in imdgForValidation.
      Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
      // Exactly the five maps named by the rules below are registered; a new rule that names
      // another map needs a matching addImdg call.
      addImdg.accept("Map_TaskDictionary");
      addImdg.accept("Map_TaskStatusDictionary");
      addImdg.accept("Map_SessionTypeDictionary");
      addImdg.accept("Map_Company");
      addImdg.accept("Map_Security");

      // Section is checked against Section.values(), so the accepted set follows the enum
      // constants rather than a grid map. Among the dictionary rules here, only sessionType gets
      // the extra false argument.
      return new ValidatorImpl(
          context,
          DictionaryPresentRule.instance("task", PlannerTemplateNewRequest::getTask, "Map_TaskDictionary", TaskDictionary.class, ValidationError.EmptyRequiredValue, ValidationError.WrongDictionaryValue ),
          DictionaryPresentRule.instance("taskStatus", PlannerTemplateNewRequest::getTaskStatus, "Map_TaskStatusDictionary",
              TaskStatusDictionary.class, ValidationError.EmptyRequiredValue, ValidationError.WrongDictionaryValue),
          EnumPresentRule.instance("section", PlannerTemplateNewRequest::getSection, Section.values(), false, ValidationError.WrongDictionaryValue, ValidationError.EmptyRequiredValue),
          DictionaryPresentRule.instance("sessionType", PlannerTemplateNewRequest::getSessionType, "Map_SessionTypeDictionary",
              SessionTypeDictionary.class, ValidationError.EmptyRequiredValue, ValidationError.WrongDictionaryValue, false),
          IdPresentRule.instance("companyId", PlannerTemplateNewRequest::getCompanyId, "Map_Company", Company.class,
              ValidationError.EmptyRequiredValue, ValidationError.CompanyNotFound,
              false,
              company -> {
                // Returning null passes, and only when the found company's workflow status matches
                // Active by key; any other status gives CompanyNotActive.
                if (WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus())) return null;
                else return ValidationError.CompanyNotActive;
              }),
          IdPresentRule.instance("securityId", PlannerTemplateNewRequest::getSecurityId, "Map_Security", Security.class,
              ValidationError.EmptyRequiredValue, ValidationError.SecurityNotFound,
              false,
              security -> {
                // The same rule applies to the security: a status other than Active yields
                // SecurityNotActive.
                if (WorkflowStatus.Active.equalsByKey(security.getWorkflowStatus())) return null;
                else return ValidationError.SecurityNotActive;
              })
      );
    };
  }

  @Bean("plannerTemplateUpdateRequestValidator")
  public Function<PlannerTemplateUpdateRequest, IValidator> plannerUpdateRequestValidator(
      final Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {

    // Built per request in the same way as creation, with the template map added for the id check.
    return plannerUpdateRequest -> {
      ImdgValidationContext<PlannerTemplateUpdateRequest> context = new ImdgValidationContext<>();
      context.setValidatedObject(plannerUpdateRequest);
      Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
      addImdg.accept("Map_TaskDictionary");
      addImdg.accept("Map_TaskStatusDictionary");
      addImdg.accept("Map_SessionTypeDictionary");
      // Registered so the id rule can look up the template being updated.
      addImdg.accept("Map_PlannerTemplate");
      addImdg.accept("Map_Company");
      addImdg.accept("Map_Security");

      // The id rule requires the template to exist in Map_PlannerTemplate. Unlike creation, task
      // and taskStatus also take the extra false argument, as sessionType does.
      return new ValidatorImpl(
          context,
          IdPresentRule.instance("id", PlannerTemplateUpdateRequest::getId, "Map_PlannerTemplate",
                  PlannerTemplate.class, ValidationError.EmptyRequiredValue, ValidationError.RecordNotFound),
          DictionaryPresentRule.instance("task", PlannerTemplateUpdateRequest::getTask, "Map_TaskDictionary", TaskDictionary.class, ValidationError.EmptyRequiredValue, ValidationError.WrongDictionaryValue,
              false),
          DictionaryPresentRule.instance("taskStatus", PlannerTemplateUpdateRequest::getTaskStatus, "Map_TaskStatusDictionary",
              TaskStatusDictionary.class, ValidationError.EmptyRequiredValue, ValidationError.WrongDictionaryValue, false),
          EnumPresentRule.instance("section", PlannerTemplateUpdateRequest::getSection, Section.values(), false, ValidationError.WrongDictionaryValue, ValidationError.EmptyRequiredValue),
          DictionaryPresentRule.instance("sessionType", PlannerTemplateUpdateRequest::getSessionType, "Map_SessionTypeDictionary",
              SessionTypeDictionary.class, ValidationError.EmptyRequiredValue, ValidationError.WrongDictionaryValue, false),
          IdPresentRule.instance("companyId", PlannerTemplateUpdateRequest::getCompanyId, "Map_Company", Company.class,
              ValidationError.EmptyRequiredValue, ValidationError.CompanyNotFound,
              false,
              company -> {
                // The company must still be Active on update, not only at creation.
                if (WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus())) return null;
                else return ValidationError.CompanyNotActive;
              }),
          IdPresentRule.instance("securityId", PlannerTemplateUpdateRequest::getSecurityId, "Map_Security", Security.class,
              ValidationError.EmptyRequiredValue, ValidationError.SecurityNotFound,
              false,
              security -> {
                // Likewise, the security must be Active, otherwise SecurityNotActive is reported.
                if (WorkflowStatus.Active.equalsByKey(security.getWorkflowStatus())) return null;
                else return ValidationError.SecurityNotActive;
              })
      );
    };
  }

  @Bean("plannerTemplateDeleteRequestValidator")
  public Function<CommonDeleteRequest, IValidator> plannerTemplateDeleteRequestValidator(
      final Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {

    return plannerTemplateDeleteRequest -> {
      ImdgValidationContext<CommonDeleteRequest> context = new ImdgValidationContext<>();
      context.setValidatedObject(plannerTemplateDeleteRequest);
      Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
      // Only the template map is registered, because the one rule checks that the id names an
      // existing template.
      addImdg.accept("Map_PlannerTemplate");

      // The single rule receives EmptyRequiredValue and RecordNotFound as its two error codes, the
      // same pair the update id check uses.
      return new ValidatorImpl(
          context,
          IdPresentRule.instance("id", CommonDeleteRequest::getId, "Map_PlannerTemplate", PlannerTemplate.class, ValidationError.EmptyRequiredValue, ValidationError.RecordNotFound)
      );
    };
  }

}
