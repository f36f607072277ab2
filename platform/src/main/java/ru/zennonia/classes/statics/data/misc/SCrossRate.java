/*
 * Holds one currency's rate for a date, with its face value, rate and unit rate plus a generation
 * time and id, as mutable fields with Lombok accessors and toString.
 */
package ru.zennonia.classes.statics.data.misc;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A cross rate of a currency (table S_CROSS_RATE, Map_SCrossRate).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class SCrossRate extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private LocalDate date;
    private String currency;
    private String currCode;
    private BigDecimal faceValue;
    private BigDecimal rate;
    private BigDecimal unitRate;
    /**
     * An Instant marks a point on the UTC time line, while the rate date above is a plain calendar
     * date.
     */
    private Instant generationTime;
    private Long generationId;
}
