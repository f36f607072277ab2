package ru.tordenor.clearing.platform.messaging.domain.cud.utilities;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of an UPDATE of the settings of a user.
 */
@Getter
@Setter
public class UserSettingsUpdateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;
    private String version;
    private String json;
}
