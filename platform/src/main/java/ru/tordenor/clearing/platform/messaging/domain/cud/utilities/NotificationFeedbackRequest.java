package ru.tordenor.clearing.platform.messaging.domain.cud.utilities;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * The new status of a notification, sent back to the part that raised it.
 */
@Getter
@Setter
public class NotificationFeedbackRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long notificationId;
    private String notificationStatus;
}
