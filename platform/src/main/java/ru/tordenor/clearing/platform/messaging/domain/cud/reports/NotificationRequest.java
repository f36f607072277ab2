package ru.tordenor.clearing.platform.messaging.domain.cud.reports;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Asks the reports for a notification to the given company.
 */
@Getter
@Setter
public class NotificationRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long consumerId;
}
