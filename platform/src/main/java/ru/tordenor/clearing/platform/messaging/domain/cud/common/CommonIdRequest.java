package ru.tordenor.clearing.platform.messaging.domain.cud.common;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Request about one object, given by its id.
 */
@Getter
@Setter
public class CommonIdRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
}
