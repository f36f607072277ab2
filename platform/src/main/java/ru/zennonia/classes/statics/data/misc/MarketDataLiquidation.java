package ru.zennonia.classes.statics.data.misc;

import java.math.BigDecimal;
import java.time.LocalDate;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * The liquidation price of a security on a clearing date (table MARKET_DATA_LIQUIDATION, Map_MarketDataLiquidation).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class MarketDataLiquidation extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long securityId;
    private BigDecimal price;
    private LocalDate clearingDate;
}
