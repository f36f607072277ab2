/*
 * Holds one sign-in: the username and instant, the client and server addresses, the user's email
 * and name parts, and the list of role names.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.utilities;

import java.io.Serializable;
import java.time.Instant;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A user signed in.
 */
@Getter
@Setter
public class UserAuthRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String username;
    private Instant time;
    private String clientIp;
    private String serverIp;
    private String email;
    private String name;
    private String surname;
    private String middleName;
    private List<String> roles;
}
