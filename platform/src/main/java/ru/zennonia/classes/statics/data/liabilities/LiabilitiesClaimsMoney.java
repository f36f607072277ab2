/*
 * Holds one company account's money liabilities and claims, with their trading, settlement and
 * clearing dates, as mutable fields. Lombok supplies getters, setters and a toString that includes
 * the superclass output.
 */
package ru.zennonia.classes.statics.data.liabilities;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * What a company owes (liabilities) and is owed (claims) in money on a settlement date (Map_LiabilitiesClaimsMoney).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class LiabilitiesClaimsMoney extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long companyId;
    private Long accountId;
    private String accountType;
    private String account;
    private String currency;
    private String tradingCode;
    private String shortName;
    private String fullName;
    /**
     * The amounts are BigDecimal, so scale matters to equals: 5.0 and 5.00 differ unless they are
     * compared with compareTo.
     */
    private BigDecimal liabilitiesAmount;
    private BigDecimal claimsAmount;
    private LocalDate tradingDate;
    private LocalDate settlementDate;
    private LocalDate clearingDate;
}
