/*
 * Holds one user's connection record as a mutable bean: when it connected and disconnected, from
 * which addresses, its state and any error ids. Lombok generates getters, setters and a toString
 * that includes the BusinessObject fields.
 */
package ru.zennonia.classes.statics.data.user;

import java.time.Instant;
import java.time.LocalDate;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A connection of a user (table USER_CONNECT, Map_UserConnect).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class UserConnect extends BusinessObject {

    /**
     * All ConstSerializable classes share this constant, so changing it breaks deserialization of
     * stored values.
     */
    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long userId;
    private Instant connectionTime;
    private Instant disconnectionTime;
    private String serverIp;
    private String clientIp;
    private String connectionState;
    private LocalDate clearingDate;
    private Long errorCodeId;
    private Long errorTextId;
}
