/*
 * Validation rule that takes a string code from the validated object and looks it up by its "code"
 * attribute. The lookup runs against an IMDG map of dictionary entries that the validation context
 * provides under dictionaryName. A null code fails only when required, and an unknown code fails
 * with errorWrongDictionaryValue. A found entry is passed through additionalChecks in order, and
 * the first non-null error is returned. Messages for the empty and unknown cases come from a
 * replaceable IMessageDecorator, while additional-check errors bypass it.
 */
package ru.tordenor.clearing.validation.common.rules;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import ru.zennonia.platform.dictionary.AbstractDictionary;
import ru.tordenor.clearing.validation.common.rules.specific.IMessageDecorator;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Проверяет, что поле, получаемое через <code>getter</code> содержит код, указанный в словаре <code>dictionaryClass</code>.
 * Используется если meta-описания отсутствует. Например, для вложенных полей,
 * когда не удается указать нужный словарь при автоматизированной валидации
 *
 * @param fieldName               наименование поля для сообщения в случае возникновения ошибки
 * @param getter                  получатель кода из корневого поля запроса
 * @param dictionaryName          наименование словаря для сообщения в случае возникновения ошибки
 * @param dictionaryClass         класс словаря
 * @param errorEmptyRequiredValue ошибка в случае отсутствия значения
 * @param errorWrongDictionaryValue ошибка в случае отсутствия кода в словаре
 * @param required                обязательность значения
 * @param additionalChecks        дополнительные проверки
 */
public class DictionaryPresentRule<R, D extends AbstractDictionary> implements IValidationRule<ImdgValidationContext<R>> {

    /**
     * Decorator that passes only its name argument to the message. On the empty-required path that
     * argument is fieldName, so the message names the missing field.
     */
    public static final IMessageDecorator FIELD_NOT_FOUND_DECORATOR_1 =
            (isEmpty, errorCode, dictionaryName, fieldValue) -> new EnumMessage(errorCode, new Object[]{dictionaryName});

    /**
     * Default decorator: the message arguments are the field value followed by the name argument.
     * For an unknown code this gives the code and the dictionary class's simple name.
     */
    public static final IMessageDecorator DICTIONARY_NOT_FOUND_DECORATOR_2 =
            (isEmpty, errorCode, dictionaryName, fieldValue) -> new EnumMessage(errorCode, new Object[]{fieldValue, dictionaryName});

    public final String fieldName;
    public final Function<R, String> getter;
    public final String dictionaryName;
    public final Class<D> dictionaryClass;
    public final IErrorEnumId errorEmptyRequiredValue;
    public final IErrorEnumId errorWrongDictionaryValue;
    public final boolean required;
    /**
     * Checks run on the matched dictionary entry; each returns null to pass or an error id to
     * fail.
     */
    public final Function<D, IErrorEnumId>[] additionalChecks;
    /**
     * Not final, because withMessageDecorator replaces it after construction.
     */
    protected IMessageDecorator decorator;


    public DictionaryPresentRule(String fieldName, Function<R, String> getter, String dictionaryName, Class<D> dictionaryClass,
                                 IErrorEnumId errorEmptyRequiredValue,
                                 IErrorEnumId errorWrongDictionaryValue,
                                 boolean required,
                                 Function<D, IErrorEnumId>[] additionalChecks) {
        this.fieldName = fieldName;
        this.getter = getter;
        this.dictionaryName = dictionaryName;
        this.dictionaryClass = dictionaryClass;
        this.errorEmptyRequiredValue = errorEmptyRequiredValue;
        this.errorWrongDictionaryValue = errorWrongDictionaryValue;
        this.required = required;
        this.additionalChecks = additionalChecks;
        // Every new rule starts with the two-argument decorator until withMessageDecorator
        // replaces it.
        this.decorator = DICTIONARY_NOT_FOUND_DECORATOR_2;
    }

    @SafeVarargs
    public static <R, D extends AbstractDictionary> DictionaryPresentRule<R, D> instance(String fieldName, Function<R, String> getter,
                                                             String dictionaryName, Class<D> dictionaryClass, IErrorEnumId errorEmptyRequiredValue,
                                                             IErrorEnumId errorWrongDictionaryValue,
                                                             boolean required,
                                                             Function<D, IErrorEnumId>... additionalChecks) {
        Objects.requireNonNull(errorWrongDictionaryValue, "errorWrongDictionaryValue");
        // errorEmptyRequiredValue may be null only when required is false, because then the empty
        // branch never uses it.
        if (required) Objects.requireNonNull(errorEmptyRequiredValue, "errorEmptyRequiredValue");
        return new DictionaryPresentRule<>(fieldName, getter, dictionaryName, dictionaryClass, errorEmptyRequiredValue, errorWrongDictionaryValue, required, additionalChecks);
    }

    @SafeVarargs
    public static <R, D extends AbstractDictionary> DictionaryPresentRule<R, D> instance(String fieldName, Function<R, String> getter,
                                                             String dictionaryName, Class<D> dictionaryClass, IErrorEnumId errorEmptyRequiredValue,
                                                             IErrorEnumId errorWrongDictionaryValue,
                                                             Function<D, IErrorEnumId>... additionalChecks) {
        Objects.requireNonNull(errorWrongDictionaryValue, "errorWrongDictionaryValue");
        Objects.requireNonNull(errorEmptyRequiredValue, "errorEmptyRequiredValue");
        // Always builds a required rule, which is why errorEmptyRequiredValue is checked
        // unconditionally here.
        return new DictionaryPresentRule<>(fieldName, getter, dictionaryName, dictionaryClass, errorEmptyRequiredValue, errorWrongDictionaryValue, true, additionalChecks);
    }

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {
        R validatedObject = context.getValidatedObject();
        String enumCode = getter.apply(validatedObject);
        if (enumCode == null) {
            // The empty case passes fieldName in the decorator's dictionary-name slot and null as
            // the field value.
            return required ? decorator.of(true, errorEmptyRequiredValue, fieldName, null) : empty();
        }

        // получаем словарь
        Imdg<D> dictImdg = context.obtainMap(dictionaryName, dictionaryClass);
        // создаем предикат
        ImdgPredicateBuilder imdgPredicateBuilder = dictImdg.predicateBuilder();
        // Matches entries whose "code" attribute equals the requested code exactly.
        ImdgPredicate imdgPredicate = imdgPredicateBuilder.equals("code", enumCode);
        // получаем значение
        Collection<D> fromMap = dictImdg.getCollectionObjectsByPredicate(imdgPredicate);
        if (fromMap.isEmpty()) {
            // The name passed here is dictionaryClass's simple name, not dictionaryName, so
            // messages show the class name. With the default decorator, a code "X" gives the
            // arguments ("X", simple class name).
            return decorator.of(false, errorWrongDictionaryValue, dictionaryClass.getSimpleName(), enumCode);
        }
        // Only the first entry is checked. If several entries share the code, which one is used
        // depends on the collection's iteration order.
        D dictionaryFromMap = fromMap.iterator().next();
        if (dictionaryFromMap == null) {
            return decorator.of(false, errorWrongDictionaryValue, dictionaryClass.getSimpleName(), enumCode);
        }

        // дополнительные проверки на словаре
        for (Function<D, IErrorEnumId> additionalCheck : additionalChecks) {
            IErrorEnumId validationError = additionalCheck.apply(dictionaryFromMap);
            // Errors from additional checks are built with fieldName directly, not through the
            // decorator.
            if (validationError != null) return of(validationError, fieldName);
        }
        return empty();
    }

    /**
     * Mutates this rule and returns it for chaining, so the new decorator applies to every later
     * validate call on this instance. A null decorator is rejected.
     */
    public DictionaryPresentRule<R, D> withMessageDecorator(IMessageDecorator decorator) {
        this.decorator = Objects.requireNonNull(decorator);
        return this;
    }

    public String ruleName() {
        return getClass().getSimpleName() + "{" + fieldName + " - " + dictionaryName + "}";
    }
}
