package ru.tordenor.platform.utils.enumeration;

/**
 * An error enumeration: each element's id is an error code, whose text the message resolvers look up (e.g. in the
 * error-code dictionary) to turn an {@link EnumMessage} into a readable message.
 */
public interface IErrorEnumId extends IEnumId {
}
