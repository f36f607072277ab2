package ru.tordenor.clearing.scheduler.validation.rules.common;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Function;

import ru.zennonia.platform.dictionary.AbstractDictionary;
import ru.tordenor.clearing.scheduler.error.ValidationError;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Правило, которое проверяет соответствие переданного кода (поле {@code code} в справочнике) записи в справочнике.
 *
 * @param fieldName Наименование поля, которое используется при <i>локализации</i> ошибок валидации
 * @param getter Через него мы получаем значение кода справочника, который мы проверяем
 * @param dictionaryName Наименование справочника, по которому идёт проверка
 * @param dictionaryClass Класс записи справочника, с которым открывается мапа справочника
 * @param required Флаг, который показывает, код обязательный или нет
 * @param <R> Тип валидируемого объекта
 */
public record DictionaryPresentRule<R, D extends AbstractDictionary>(
        String fieldName,
        Function<R, String> getter,
        String dictionaryName,
        Class<D> dictionaryClass,

        boolean required
) implements IValidationRule<ImdgValidationContext<R>> {

    public static <R, D extends AbstractDictionary> DictionaryPresentRule<R, D> instance(
            String fieldName,
            Function<R, String> getter,
            String dictionaryName,
            Class<D> dictionaryClass,
            boolean required
    ) {
        return new DictionaryPresentRule<>(fieldName, getter, dictionaryName, dictionaryClass, required);
    }

    public static <R, D extends AbstractDictionary> DictionaryPresentRule<R, D> instance(
            String fieldName,
            Function<R, String> getter,
            String dictionaryName,
            Class<D> dictionaryClass
    ) {
        // required defaults to true.
        return new DictionaryPresentRule<>(fieldName, getter, dictionaryName, dictionaryClass, true);
    }

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {
        R validatedObject = context.getValidatedObject();
        String enumCode = getter.apply(validatedObject);

        // Null is an error only when required; otherwise the lookup is skipped.
        if (enumCode == null) {
            return required ? of(ValidationError.EmptyRequiredValue, fieldName) : empty();
        }

        // The dictionary map is opened only for a non-null code, so an optional missing code never
        // touches it.
        Imdg<D> dictImdg = context.obtainMap(dictionaryName, dictionaryClass);
        ImdgPredicateBuilder imdgPredicateBuilder = dictImdg.predicateBuilder();
        // Matches the record's code attribute exactly against the getter's value; no other
        // attribute is consulted.
        ImdgPredicate imdgPredicate = imdgPredicateBuilder.equals("code", enumCode);
        Collection<D> fromMap = dictImdg.getCollectionObjectsByPredicate(imdgPredicate);

        // No record with that code means the value is absent from the dictionary.
        if (fromMap.isEmpty()) {
            return of(ValidationError.WrongDictionaryValue, fieldName);
        }

        // This runs only when assertions are enabled with -ea. Without that, several matches still
        // pass and only one of them is inspected.
        assert fromMap.size() == 1;

        D dictionaryFromMap = fromMap.iterator().next();

        if (dictionaryFromMap == null) {
            return of(ValidationError.WrongDictionaryValue, fieldName);
        }

        return empty();
    }
}
