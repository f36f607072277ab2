/*
 * Holds a rate with the date range it applies to, its document and its workflow status, as mutable
 * fields with Lombok accessors.
 */
package ru.zennonia.classes.statics.data.misc;

import java.math.BigDecimal;
import java.time.LocalDate;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * Key rate of a period (Map_KeyRate).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class KeyRate extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private LocalDate startDate;
    /**
     * No check ties the end date to the start date, so an inverted range is accepted.
     */
    private LocalDate endDate;
    private String document;
    private BigDecimal rate;
    private String workflowStatus;
}
