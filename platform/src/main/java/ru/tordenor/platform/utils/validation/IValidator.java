package ru.tordenor.platform.utils.validation;

import java.util.List;
import java.util.Optional;

import ru.tordenor.platform.utils.enumeration.EnumMessage;

/**
 * Runs a list of rules over one context.
 */
public interface IValidator {

    /** Runs the rules in order and stops at the first error, which it gives; empty when every rule passes. */
    Optional<EnumMessage> tillFirstError();

    /** Runs every rule in order and gives all the errors found, in rule order; empty when every rule passes. */
    List<EnumMessage> allErrors();

    /** An object that a rule kept in the context under {@code key} while validating, or null. */
    <T> T getStored(Object key);
}
