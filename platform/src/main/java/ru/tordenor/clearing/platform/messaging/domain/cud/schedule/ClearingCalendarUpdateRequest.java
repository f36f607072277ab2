package ru.tordenor.clearing.platform.messaging.domain.cud.schedule;

import java.io.Serializable;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of an UPDATE of a day of the clearing calendar.
 */
@Getter
@Setter
public class ClearingCalendarUpdateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private LocalDate clearingDate;
    private Long companyId;
    private String dayStatus;
}
