package ru.tordenor.clearing.platform.messaging.domain.cud.utilities;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of an UPDATE of the roles of a user.
 */
@Getter
@Setter
public class UserUpdateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String username;
    private List<String> roles;
}
