/*
 * Holds a new notification: sender and addressee ids, the type and id of the object it refers to,
 * a comment and a priority.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.utilities;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of a NEW notification.
 */
@Getter
@Setter
public class NotificationNewRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long senderId;
    private Long addresseeId;
    private String objectType;
    private Long objectId;
    private String comment;
    private String priority;
}
