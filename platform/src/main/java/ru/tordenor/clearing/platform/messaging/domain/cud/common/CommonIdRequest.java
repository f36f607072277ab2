package ru.tordenor.clearing.platform.messaging.domain.cud.common;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import ru.tordenor.platform.classes.base.interfaces.WithId;

/**
 * Request about one object, given by its id.
 */
@Getter
@Setter
public class CommonIdRequest implements Serializable, WithId {

    private static final long serialVersionUID = 1L;

    private Long id;
}
