/*
 * Checks that the task code in a LauncherNew request exists in the task dictionary, which it reads
 * from the validation context's in-memory map. The single rule returns empty when a dictionary
 * entry matches and a ResourceNotFound message otherwise.
 */
package ru.tordenor.clearing.backendapi.service.validation.rules;

import java.util.Map;
import java.util.Optional;

import ru.zennonia.platform.dictionary.AbstractDictionary;
import ru.tordenor.clearing.backendapi.controller.request.cud.schedule.LauncherNew;
import ru.tordenor.clearing.backendapi.errors.BackEndError;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Правила валидации {@link LauncherNew}.
 */
public enum LauncherNewValidationRule implements IValidationRule<ImdgValidationContext<LauncherNew>> {

  /**
   * Проверка, что значение параметра таск есть в справочнике taskDictionary.
   */
  knownTaskDictionary {
    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<LauncherNew> ctx) {
      LauncherNew validatedObject = ctx.getValidatedObject();


      Imdg<AbstractDictionary> taskDictionaryImdg = ctx.obtainMap("Map_TaskDictionary", AbstractDictionary.class);

      // Map.of rejects null values, so a null task throws NullPointerException here rather than
      // reaching the check below.
      AbstractDictionary taskEnum = taskDictionaryImdg
              .getFirstObjectByFieldValues(Map.of("code", validatedObject.getTask()));

      // Null means no dictionary entry has a "code" field equal to the task.
      if (taskEnum == null) {
        // For a task "T1" the message argument is "taskDictionary T1".
        return of(BackEndError.ResourceNotFound, new Object[] {"taskDictionary " + validatedObject.getTask()});
      }
      return empty();

    }
  };

  /**
   * For the one constant this gives "LauncherNewValidationRule.knownTaskDictionary".
   */
  public String ruleName() {
    return "LauncherNewValidationRule." + this.name();
  }
}
