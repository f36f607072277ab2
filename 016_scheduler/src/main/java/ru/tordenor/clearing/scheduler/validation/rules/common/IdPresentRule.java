package ru.tordenor.clearing.scheduler.validation.rules.common;

import java.util.Optional;
import java.util.function.Function;

import ru.tordenor.clearing.scheduler.error.ValidationError;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Правило, которое проверяет, что передано поле с ID, которое существует в мапе {@code mapName}. При желании можно не только
 * проверить, что ID существует, но и проверить дополнительные параметры, указав их в {@code additionalChecks}. В таком случае
 * будет вызываться цепочка правил, пока одно из правил не вернёт ошибку.
 *
 * @param fieldName Наименование поля, которое используется при <i>локализации</i> ошибок валидации
 * @param idGetter Через него мы получаем ID, наличие которого проверяем
 * @param additionalChecks Проверки на сущность. Вызываются только при условии, что сущность существует
 * @param mapName Имя мапы, в которой мы проверяем наличие ID
 * @param mapClass Класс сущности, с которым открывается мапа
 * @param idNotPresentError Это ошибка, которая будет показана, если ID не существует
 * @param required Флаг, который показывает, ID обязательный или нет
 * @param <R> Тип валидируемого объекта
 */
public record IdPresentRule<R, V extends TordenorObjectBase>(
        String fieldName,
        Function<R, Long> idGetter,
        Function<V, ValidationError>[] additionalChecks,
        String mapName,
        Class<V> mapClass,

        ValidationError idNotPresentError,

        boolean required
) implements IValidationRule<ImdgValidationContext<R>> {

    /**
     * additionalChecks comes last so it can be passed as varargs. With none given it is an empty
     * array, and only existence is checked.
     */
    @SafeVarargs
    public static <R, V extends TordenorObjectBase> IdPresentRule<R, V> instance(
            String fieldName,
            Function<R, Long> idGetter,
            String mapName,
            Class<V> mapClass,
            ValidationError idNotPresentError,
            boolean required,
            Function<V, ValidationError>... additionalChecks
    ) {
        return new IdPresentRule<>(fieldName, idGetter, additionalChecks, mapName, mapClass, idNotPresentError, required);
    }

    @SafeVarargs
    public static <R, V extends TordenorObjectBase> IdPresentRule<R, V> instance(
            String fieldName,
            Function<R, Long> idGetter,
            String mapName,
            Class<V> mapClass,
            ValidationError idNotPresentError,
            Function<V, ValidationError>... additionalChecks
    ) {
        // required defaults to true.
        return new IdPresentRule<>(fieldName, idGetter, additionalChecks, mapName, mapClass, idNotPresentError, true);
    }

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {
        R validatedObject = context.getValidatedObject();
        Long id = idGetter.apply(validatedObject);

        if (id == null) {
            return required ? of(ValidationError.EmptyRequiredValue, fieldName) : empty();
        }

        // The lookup runs only for a non-null id; an optional null id passes without touching the
        // map.
        Imdg<V> imdg = context.obtainMap(mapName, mapClass);
        V fromMap = imdg.getSingleObjectByID(id);

        // A missing entity is reported with the caller's idNotPresentError rather than a fixed
        // error. The additional checks are then skipped, since they need the entity.
        if (fromMap == null) {
            return of(idNotPresentError, fieldName);
        }

        // Checks run in the order given. A check returns null to mean it passed; the first
        // non-null error stops the chain and is reported under fieldName.
        for (Function<V, ValidationError> additionalCheck : additionalChecks) {
            ValidationError validationError = additionalCheck.apply(fromMap);

            if (validationError != null) {
                return of(validationError, fieldName);
            }
        }

        return empty();
    }
}
