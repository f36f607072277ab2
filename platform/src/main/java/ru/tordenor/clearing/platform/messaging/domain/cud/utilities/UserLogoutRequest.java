/*
 * Holds a sign-out by username and the instant it happened; as an Instant, the time carries no
 * zone.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.utilities;

import java.io.Serializable;
import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

/**
 * A user signed out.
 */
@Getter
@Setter
public class UserLogoutRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String username;
    private Instant time;
}
