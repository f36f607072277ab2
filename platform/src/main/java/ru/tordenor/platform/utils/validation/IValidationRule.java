package ru.tordenor.platform.utils.validation;

import java.util.Optional;

import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;

/**
 * One check of a validation: looks at the context (the validated object and whatever it needs to see) and gives the
 * error found, or an empty optional when the check passes.
 * <p>
 * Rules build their result with the default methods {@link #of(IErrorEnumId, Object...)} and {@link #empty()}. The
 * static overloads of the same names exist so that {@code import static IValidationRule.of/empty} compiles; inside a
 * rule the default methods are the ones called.
 *
 * @param <C> type of the context
 */
public interface IValidationRule<C> {

    /** The error found in the context, or empty when the check passes. */
    Optional<EnumMessage> validate(C context);

    /** A name of the rule for log lines; by default the simple class name. */
    default String ruleName() {
        return getClass().getSimpleName();
    }

    /** The result "error {@code error} with these arguments". */
    default Optional<EnumMessage> of(IErrorEnumId error, Object... args) {
        return Optional.of(new EnumMessage<>(error, args));
    }

    /** The result "no error". */
    default Optional<EnumMessage> empty() {
        return Optional.empty();
    }

    /** The result "error {@code message}", or "no error" for null. */
    static Optional<EnumMessage> of(EnumMessage message) {
        return Optional.ofNullable(message);
    }

    /** The result "no error", typed as the caller needs. */
    static <T> Optional<T> empty(Class<T> type) {
        return Optional.empty();
    }
}
