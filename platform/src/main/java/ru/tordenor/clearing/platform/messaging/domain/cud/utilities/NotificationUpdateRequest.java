package ru.tordenor.clearing.platform.messaging.domain.cud.utilities;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of an UPDATE of the status of a notification.
 */
@Getter
@Setter
public class NotificationUpdateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String notificationStatus;
}
