/*
 * Describes how one security trades on a market (lot size, symbol, trading currency, minimum step
 * and precision) as mutable fields with Lombok accessors and toString.
 */
package ru.zennonia.classes.statics.data.misc;

import java.math.BigDecimal;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * The listing of a security on a market (table LISTING, Map_Listing).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class Listing extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long securityId;
    private String market;
    private BigDecimal lotSize;
    private String symbolCode;
    private String symbolName;
    private String tradingCurrency;
    private String workflowStatus;
    /**
     * The minimum step and precision are stored as given, and nothing here rounds prices to them.
     */
    private BigDecimal minStep;
    private BigDecimal precision;
}
