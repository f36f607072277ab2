/*
 * Defines validator factories for creating, updating and deleting clearing-calendar entries. Each
 * bean is a Function that, for each request, builds a new ImdgValidationContext holding the
 * request and the named grid maps its rules consult, then returns a ValidatorImpl over those
 * rules. Creation checks the clearing date, that the company id exists and is Active, and the day
 * status against its dictionary. Update runs the same checks after one on the entry's id, and
 * delete checks only that id.
 */
package ru.tordenor.clearing.scheduler.config.validation;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.scheduler.ClearingCalendar;
import ru.zennonia.platform.dictionary.DayStatusDictionary;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.ClearingCalendarNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.ClearingCalendarUpdateRequest;
import ru.tordenor.clearing.scheduler.error.ValidationError;
import ru.tordenor.clearing.validation.common.rules.DateNotBeforeRule;
import ru.tordenor.clearing.validation.common.rules.DictionaryPresentRule;
import ru.tordenor.clearing.validation.common.rules.IdPresentRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

@Configuration
public class ClearingCalendarValidationConfig {

  @Bean("clearingCalendarNewRequestValidator")
  public Function<ClearingCalendarNewRequest, IValidator> clearingCalendarNewRequestValidator(
      final Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {

    // The context is made inside the function, so each request is validated with its own context
    // and nothing carries over between calls.
    return clearingCalendarNewRequest -> {
      ImdgValidationContext<ClearingCalendarNewRequest> context = new ImdgValidationContext<>();
      context.setValidatedObject(clearingCalendarNewRequest);
      // Grids are taken from the injected map by name, and Map.get gives null for an unknown name,
      // so every registered key must exist in imdgForValidation.
      Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
      // Registers only the maps the rules below read: companies for the company id, and the
      // day-status dictionary.
      addImdg.accept("Map_Company");
      addImdg.accept("Map_DayStatusDictionary");

      // Each rule gets the field name, a getter on the request and its error codes; the company
      // rule also names the Company grid and takes the activity check below.
      return new ValidatorImpl(
          context,
          DateNotBeforeRule.instance("clearingDate", ClearingCalendarNewRequest::getClearingDate, ValidationError.EmptyRequiredValue, ValidationError.TaskForPastDate),
          IdPresentRule.instance("companyId", ClearingCalendarNewRequest::getCompanyId, "Map_Company", Company.class,
              ValidationError.EmptyRequiredValue, ValidationError.CompanyNotFound,
              false,
              company -> {
                // Returning null passes. Only a company whose workflow status matches Active by
                // key is accepted; any other status gives CompanyNotActive.
                if (WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus())) return null;
                else return ValidationError.CompanyNotActive;
              }),
          DictionaryPresentRule.instance("dayStatus", ClearingCalendarNewRequest::getDayStatus, "Map_DayStatusDictionary",
              DayStatusDictionary.class, ValidationError.EmptyRequiredValue, ValidationError.WrongDictionaryValue)
      );
    };
  }

  @Bean("clearingCalendarUpdateRequestValidator")
  public Function<ClearingCalendarUpdateRequest, IValidator> clearingCalendarUpdateRequestValidator(
      final Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {

    return clearingCalendarUpdateRequest -> {
      ImdgValidationContext<ClearingCalendarUpdateRequest> context = new ImdgValidationContext<>();
      context.setValidatedObject(clearingCalendarUpdateRequest);
      Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
      // The calendar map is added for the id rule, which looks up the entry being updated.
      addImdg.accept("Map_ClearingCalendar");
      addImdg.accept("Map_Company");
      addImdg.accept("Map_DayStatusDictionary");

      // Same field rules as creation, preceded by a check that the id exists in
      // Map_ClearingCalendar as a ClearingCalendar.
      return new ValidatorImpl(
          context,
          IdPresentRule.instance("id", ClearingCalendarUpdateRequest::getId, "Map_ClearingCalendar",
              ClearingCalendar.class, ValidationError.EmptyRequiredValue, ValidationError.RecordNotFound),
          DateNotBeforeRule.instance("clearingDate", ClearingCalendarUpdateRequest::getClearingDate, ValidationError.EmptyRequiredValue, ValidationError.TaskForPastDate),
          IdPresentRule.instance("companyId", ClearingCalendarUpdateRequest::getCompanyId, "Map_Company", Company.class,
              ValidationError.EmptyRequiredValue, ValidationError.CompanyNotFound,
              false,
              company -> {
                // The company must still be Active when a calendar entry is updated.
                if (WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus())) return null;
                else return ValidationError.CompanyNotActive;
              }),
          DictionaryPresentRule.instance("dayStatus", ClearingCalendarUpdateRequest::getDayStatus, "Map_DayStatusDictionary",
              DayStatusDictionary.class, ValidationError.EmptyRequiredValue, ValidationError.WrongDictionaryValue)
      );
    };
  }

  @Bean("clearingCalendarDeleteRequestValidator")
  public Function<CommonDeleteRequest, IValidator> clearingCalendarDeleteRequestValidator(
      final Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {

    return clearingCalendarDeleteRequest -> {
      ImdgValidationContext<CommonDeleteRequest> context = new ImdgValidationContext<>();
      context.setValidatedObject(clearingCalendarDeleteRequest);
      Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
      // Deletion needs only the calendar map, since its single rule checks that the id names an
      // existing entry.
      addImdg.accept("Map_ClearingCalendar");

      return new ValidatorImpl(
          context,
          IdPresentRule.instance("id", CommonDeleteRequest::getId, "Map_ClearingCalendar",
              ClearingCalendar.class, ValidationError.EmptyRequiredValue, ValidationError.RecordNotFound)
      );
    };
  }

}
