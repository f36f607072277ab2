package ru.tordenor.clearing.validation.common.rules.specific;

import java.util.Optional;

import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;

/**
 * Формирование сообщений по результатам проверки
 */
public interface IMessageDecorator {

    /**
     * Оборачиватель текстового сообщения
     *
     * @param causeEmpty признак того, что причина — незаполненное значение
     * @param errorCode код сообщения
     * @param fieldName наименование поля
     * @param fieldValue значение поля
     * @return EnumMessage
     */
    EnumMessage decorator(boolean causeEmpty, IErrorEnumId errorCode, String fieldName, String fieldValue);

    /**
     * Результат оборачивания сообщения в виде опции
     * @param causeEmpty признак того, что причина — незаполненное значение
     * @param errorCode код сообщения
     * @param fieldName наименование поля
     * @param fieldValue значение поля
     * @return EnumMessage
     */
    default Optional<EnumMessage> of(boolean causeEmpty, IErrorEnumId errorCode, String fieldName, String fieldValue) {
        // A decorator that returns null means "no error", and ofNullable turns it into an empty
        // Optional instead of throwing.
        return Optional.ofNullable(decorator(causeEmpty, errorCode, fieldName, fieldValue));
    }

}
