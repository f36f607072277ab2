package ru.tordenor.clearing.backendapi.errors;

import ru.tordenor.platform.utils.enumeration.IErrorEnumId;

/**
 * identified errors
 */
public enum BackEndError implements IErrorEnumId {

    /**
     * Ошибка валидации, вызванная нарушением ограничений при аннотации входных DTO
     * (@NotNull, @Pattern ...)/
     */
    ValidationError(9000L),

    /**
     * Ошибка, когда входной JSON содержит параметры, которые
     * в DTO не маркированы специальной аннотацией.
     */
    UnknownJsonProperty(9001L),
    
    FailedToReadHttpMessage(9002L),
    
    KeycloakRepeatedRoles(9003L),
    
    DictionaryNotFound(9004L),
    
    ResourceNotFound(9005L),
    ;

    private final Long id;

    BackEndError(Long id) {
        this.id = id;
    }

    @Override
    public Long getId() {
        return id;
    }
}
