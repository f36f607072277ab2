package ru.tordenor.platform.utils.enumeration;

/**
 * Turns an {@link EnumMessage} (subject + arguments) into readable text.
 */
public interface IMessageResolver {

    /** The text of the message with its arguments put in. */
    String resolve(EnumMessage message);

    /** Same as {@code resolve(new EnumMessage<>(subject, args))}. */
    default String resolve(IEnumId subject, Object... args) {
        return resolve(new EnumMessage<>(subject, args));
    }
}
