/*
 * Extends Security with money market terms; Lombok adds getters, setters and a toString that
 * starts with the Security part. The class declares no methods, so the three With interfaces it
 * implements are met by inherited members.
 */
package ru.zennonia.classes.statics.data.security;

import java.math.BigDecimal;
import java.time.LocalDate;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.tordenor.platform.classes.base.interfaces.WithInstrumentType;
import ru.tordenor.platform.classes.base.interfaces.WithSecuritySymbol;
import ru.tordenor.platform.classes.base.interfaces.WithWorkflowStatus;
import ru.zennonia.classes.ConstSerializable;

/**
 * A money market security (table MONEY_MARKET_SECURITY, Map_MoneyMarketSecurity).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class MoneyMarketSecurity extends Security implements WithSecuritySymbol, WithInstrumentType, WithWorkflowStatus {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long securityId;
    private String description;
    /**
     * startDate and endDate are LocalDate values, and nothing here checks that one comes before
     * the other.
     */
    private LocalDate startDate;
    private LocalDate endDate;
    private BigDecimal nominalValue;
    private String nominalCurrency;
    private String termType;
    private String convention;
    private String clearingOrganization;
    /** Lot size handed on to the Listing; not a column of MONEY_MARKET_SECURITY. */
    private BigDecimal lotSize;
}
