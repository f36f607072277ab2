/*
 * Extends Security with currency pair fields; Lombok adds getters, setters and a toString that
 * prints the Security part first. The class declares no methods, so whatever the three With
 * interfaces require must come from inherited members such as Security's getters.
 */
package ru.zennonia.classes.statics.data.security;

import java.math.BigDecimal;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.tordenor.platform.classes.base.interfaces.WithInstrumentType;
import ru.tordenor.platform.classes.base.interfaces.WithSecuritySymbol;
import ru.tordenor.platform.classes.base.interfaces.WithWorkflowStatus;
import ru.zennonia.classes.ConstSerializable;

/**
 * A currency pair security (table CURRENCY_PAIR_SECURITY, Map_CurrencyPairSecurity).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class CurrencyPairSecurity extends Security implements WithSecuritySymbol, WithInstrumentType, WithWorkflowStatus {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private BigDecimal baseUnitSize;
    private Long currencyPairId;
    private String code;
    private String settlementType;
    private String clearingOrganization;
    /**
     * A boxed Long, so it is null until set.
     */
    private Long securityId;
}
